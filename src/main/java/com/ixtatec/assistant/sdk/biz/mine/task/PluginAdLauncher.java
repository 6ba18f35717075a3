package com.ixtatec.assistant.sdk.biz.mine.task;

import android.os.Bundle;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.R;
import com.ixtatec.assistant.sdk.biz.mine.task.beans.TaskListsBean;

public class PluginAdLauncher {

    /**
     * Opens the task list under the list's title, or 赚取钻石 when there is no list.
     */
    public static void launchTaskList(TaskListsBean.DataBean.TaskListBean taskList) {
        Bundle bundle = new Bundle();
        bundle.putString("title", taskList != null ? taskList.getTitle()
                : BoxApplication.getContext().getString(R.string.mine_item_get_gold));
        TaskListActivity.launch(BoxApplication.getContext(), bundle);
    }
}
