/*
 * Single callback that receives the name for a new task.
 */
package cn.renrevik.easyencryption.callback;

/**
 * 新增任务接口
 */
public interface OnCreateNewTask {
     void createNewTask(String name);
}
