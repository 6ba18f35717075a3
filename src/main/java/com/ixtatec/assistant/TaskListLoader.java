/*
 * Loads the logged-in user's task list in the background by posting the stored user id to the task
 * list endpoint and parsing the reply into TaskListsBean, giving null on any exception.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.account.manager.AppUserConfig;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean;

import org.json.JSONObject;

/**
 * 任务列表加载（当前登录的用户）
 */
public class TaskListLoader extends AsyncTaskLoader<TaskListsBean> {

    public TaskListLoader(Context context, Bundle args) {
        super(context);
        forceLoad();
    }

    @Override
    public TaskListsBean loadInBackground() {
        try {
            JSONObject params = new JSONObject();
            // With no login the id is null, and org.json's put with a null value removes the key,
            // so the request then goes out without userId.
            params.put("userId", AppUserConfig.getInstance().getUserId());
            return JsonParser.fromJson(HttpClient.post("/boxv2/task/list", params.toString()), TaskListsBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
