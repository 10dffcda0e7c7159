/*
 * Keeps an ordered list of download tasks and limits how many run at once to
 * QuyiApplication.num_download, queueing the rest as waiting. startTask either launches a task on
 * a new thread or marks it waiting, and mirrors that choice into the stored DownloadVideo record.
 * Pausing, deleting and finishing a task each call startNext, so the first waiting task can take
 * the freed slot. init must supply the list before any method other than size is used, and that
 * list is mutated in place.
 */
package com.service;

import android.app.Notification;
import android.util.Log;

import com.dao.DownloadVideo;
import com.galvitec.quyicun.QuyiApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadQueue {
    /**
     * Holds the caller's list itself, so additions and removals made here are visible to whoever
     * passed it to init.
     */
    private List<Task> tasks_download;
    public Map<Integer, Notification> map_notification = new HashMap<Integer, Notification>();

    public void init(List<Task> tasks_download) {
        this.tasks_download = tasks_download;
    }

    // 计算正在运行的个数
    public int countRunning() {
        // Counts by status flag, so a task counts as running from the moment startTask marks it
        // until its status is changed.
        int result = 0;
        for (Task task : tasks_download) {
            if (task.getStatus() == Task.STATUS_RUNNING) {
                result++;
            }
        }
        return result;
    }

    // 获取第一个排队的任务
    public Task getFirstWaiting() {
        // Returns the earliest waiting task in list order, or null when none is waiting, which
        // makes the queue first come, first served.
        Task task = null;
        for (Task t : tasks_download) {
            if (t.getStatus() == Task.STATUS_WAITING) {
                task = t;
                break;
            }
        }
        return task;
    }

    public void startNext() {
        Task task_next = getFirstWaiting();
        if (task_next != null) {
            Log.i("test", "自动开启下一个：" + task_next.getTaskId());
            startTask(task_next);
        }
    }

    // 当队列中的任务完成时，从队列中删除并开启下一个
    public void onTaskFinished(Task task) {
        if (task != null) {
            // Removal uses the list's equals-based remove on the task object, then fills the freed
            // slot.
            tasks_download.remove(task);
            startNext();
        }
    }

    // 判断任务是否存在
    public boolean isTaskExisted(Task task) {
        // Duplicates are detected by task id, not by object identity.
        return getTaskById(task.getTaskId()) != null;
    }

    // 根据id获取task
    public Task getTaskById(String id) {
        for (Task task : tasks_download) {
            if (task.getTaskId().equals(id)) {
                return task;
            }
        }
        return null;
    }

    // 添加
    public void addTask(Task task) {
        if (task == null) return;
        // 如果没有执行过，则添加到队列中
        if (!isTaskExisted(task)) {
            tasks_download.add(task);
        }
        // startTask is called on the given object whether or not it was added, so adding an
        // already listed task restarts or re-queues it.
        startTask(task);
    }

    // 添加
    public void addTasks(List<Task> tasks) {
        for (Task task : tasks) {
            addTask(task);
        }
    }

    // 开启指定任务。
    public void startTask(Task task) {
        if (task == null) return;
        // Cleared before the running check, so a task that was paused and then restarted can
        // proceed.
        task.isCancel = false;
        // An already running task is left alone, so repeated starts do not spawn a second thread.
        if (task.getStatus() == Task.STATUS_RUNNING) return;


        // 如果当前正在运行的未超限，则执行该任务
        if (countRunning() < QuyiApplication.num_download) {
            Log.w("test", "开启任务：" + task.getTaskId());
            new Thread(task).start();
            task.setStatus(Task.STATUS_RUNNING);
            // 在数据库中修改下载状态
            DownloadVideo downloadVideo = QuyiApplication.downloadVideoDao.load(Long.parseLong(task.getTaskId()));
            if (downloadVideo != null) {
                downloadVideo.setStatus(1);
                QuyiApplication.downloadVideoDao.insertOrReplace(downloadVideo);
            }
        } else {
            // 排队中
            Log.w("test", "排队任务：" + task.getTaskId());
            task.setStatus(Task.STATUS_WAITING);
            // 在数据库中修改下载状态
            DownloadVideo downloadVideo = QuyiApplication.downloadVideoDao.load(Long.parseLong(task.getTaskId()));
            if (downloadVideo != null) {
                downloadVideo.setStatus(3);
                QuyiApplication.downloadVideoDao.insertOrReplace(downloadVideo);
            }
        }
    }

    // 暂停任务
    public void pauseTask(Task task) {
        if (task != null) {
            task.cancelTask();
            task.setStatus(Task.STATUS_PAUSE);
            // The paused task no longer counts as running, so startNext can hand its slot to the
            // first waiting task.
            startNext();
        }
    }

    // 删除任务
    public void deleteTask(Task task) {
        if (task != null) {
            // The task's own deleteTask runs first, then it leaves the list and a waiting task may
            // start in its place.
            task.deleteTask();
            tasks_download.remove(task);
            startNext();
        }
    }

    // 开启所有任务
    public void startAll() {
        for (Task task : tasks_download) {
            // Running tasks are skipped by startTask, and tasks beyond the limit end up waiting.
            startTask(task);
        }
    }

    // 暂停全部任务
    public void pauseAll() {
        // 把当前的所有任务都暂停
        for (Task task : tasks_download) {
            // Finished tasks keep their status; every other task, including waiting ones, becomes
            // paused, so nothing is left to start next.
            if (task.getStatus() != Task.STATUS_FINISHED) {
                task.cancelTask();
                task.setStatus(Task.STATUS_PAUSE);
            }
        }
    }

    public int size() {
        // Tolerates a missing list and returns 0 before init.
        return tasks_download == null ? 0 : tasks_download.size();
    }

    // 清空队列
    public void clear() {
        // Pausing first cancels running work before the tasks are dropped from the list.
        pauseAll();
        tasks_download.clear();
    }

}
