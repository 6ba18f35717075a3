/*
 * Holds the parsed task-list reply: rc, then a list of task groups. Each group has a title,
 * integer show type, status and action type, and its tasks. Each task records whether it was
 * received and its diamond rewards. Only getters exist, so an instance is not changed after
 * parsing.
 */
package com.ixtatec.assistant.sdk.biz.mine.task.beans;

import java.util.List;

/**
 * 任务列表（/boxv2/task/list 的回复）
 */
public class TaskListsBean {
    /**
     * Nothing initialises these fields, so they stay 0 and null when the reply omits them, and
     * getData may return null.
     */
    private int rc;
    private DataBean data;

    public int getRc() {
        return rc;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TaskListBean> taskList;

        public List<TaskListBean> getTaskList() {
            return taskList;
        }

        public static class TaskListBean {
            private String title;
            private int showType;
            private int status;
            private int actionType;
            private List<TasksBean> tasks;

            public String getTitle() {
                return title;
            }

            public int getShowType() {
                return showType;
            }

            public int getStatus() {
                return status;
            }

            public int getActionType() {
                return actionType;
            }

            public List<TasksBean> getTasks() {
                return tasks;
            }

            public static class TasksBean {
                private boolean received;
                private List<RewardsBean> rewards;

                public boolean isReceived() {
                    return received;
                }

                public List<RewardsBean> getRewards() {
                    return rewards;
                }

                public static class RewardsBean {
                    private int diamondsCount;

                    public int getDiamondsCount() {
                        return diamondsCount;
                    }
                }
            }
        }
    }
}
