/*
 * Runs FileRunable tasks in the background. addTask queues a task and signals a Looper thread,
 * whose Handler takes one task per message, hands it to the fixed thread pool and then blocks on a
 * semaphore holding one permit per pool thread. The same semaphore is given to each task. With the
 * default LIFO order, the most recently added task is taken first. The instance is a lazily
 * created singleton, and it keeps the Context from the first getInstance call.
 */
package cn.renrevik.easyencryption.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class CodeManager {

    private static final String TAG = "CodeManager";
    private static final int DEAFULT_THREAD_COUNT = 1;

    private Type mType = Type.LIFO;
    private static Context context;

    private ExecutorService mThreadPool;
    private Thread mPoolThread;
    private Handler mPoolThreadHandler;

    private LinkedList<Runnable> mTaskQueue;

    private Semaphore mSemaphoreThreadPool;
    /**
     * Starts with no permits, and the Looper thread releases one only after mPoolThreadHandler is
     * assigned, so addTask can wait for the handler before it uses it.
     */
    private Semaphore mSemaphorePoolThreadHandler = new Semaphore(0);

    private static CodeManager mInstance;

    public static String myEncryptionFileDir;
    public static String myEncryptionEncodeFileDir;
    public static String myEncryptionDecodeFileDir;
    public static final String TEXT_CODE = "text";

    public enum Type {
        FIFO, LIFO
    }

    private CodeManager(int threadCount){
        init(threadCount);
    }

    public static  CodeManager getInstance(Context mContext){
        if (mInstance == null){
            synchronized (CodeManager.class){
                if (mInstance == null){
                    context = mContext;
                    mInstance = new CodeManager(DEAFULT_THREAD_COUNT);
                }
            }
        }

        return mInstance;
    }

    private void init(int threadCount) {
        // 后台轮询线程
        initBackThread();
        // 初始化线程池
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        mTaskQueue = new LinkedList<Runnable>();
        mSemaphoreThreadPool = new Semaphore(threadCount);
    }

    /**
     * 初始化后台轮训线程
     */
    private void initBackThread() {
        mPoolThread = new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                mPoolThreadHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // Each message takes exactly one task, so sending one message per addTask
                        // keeps the queue and the messages in step. The acquire that follows
                        // blocks this Looper thread until something releases a permit of the
                        // semaphore that addTask gives each task.
                        mThreadPool.execute(getTask());
                        Log.d(TAG, " handleMessage execute");
                        try {
                            mSemaphoreThreadPool.acquire();
                        } catch (InterruptedException e) {
                        }
                        Log.d(TAG, " handleMessage acquire");
                    }
                };
                mSemaphorePoolThreadHandler.release();
                Looper.loop();
            }
        };
        mPoolThread.start();
    }

    /**
     * 从任务队列取出任务
     */
    private synchronized Runnable getTask() {
        Log.d(TAG, " getTask()");
        try {
            if (mType == Type.FIFO) {
                return mTaskQueue.removeFirst();
            } else if (mType == Type.LIFO) {
                return mTaskQueue.removeLast();
            }
        } catch (NoSuchElementException e) {

        } catch (Exception e) {

        }
        // An empty queue, or any other exception during removal, ends here with null.
        return null;
    }

    /**
     * 添加一个任务
     */
    public synchronized void addTask(FileRunable runnable) {
        Log.d(TAG, "addTask()");
        //把线程池信号量交给任务
        runnable.setmSemaphoreThreadPool(mSemaphoreThreadPool);
        mTaskQueue.add(runnable);
        //请求信号量，防止mPoolThreadHandler未初始化
        try {
            // Covers a call made before the Looper thread has created its Handler. The single
            // permit is used up once, after which the field is non-null and the wait is skipped.
            if (mPoolThreadHandler == null)
                mSemaphorePoolThreadHandler.acquire();
        } catch (InterruptedException e) {
        }
        mPoolThreadHandler.sendEmptyMessage(0x110);
    }

}
