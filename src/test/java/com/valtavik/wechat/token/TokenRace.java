/*
 * Runs two calls on their own threads, releases them together once both block on the
 * AccessTokenApi class monitor, and returns results in argument order.
 */
package com.valtavik.wechat.token;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 让两个调用同时进行：先持有 AccessTokenApi 的锁，等两个线程都在取 token 处等着再放行。
 * 两个调用都已备好请求体、都还没发出，请求体若放在共享的静态字段里，两个请求就会带上同一份数据。
 */
public class TokenRace {

    public static <T> List<T> run(Callable<T> first, Callable<T> second) throws Exception {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        List<FutureTask<T>> tasks = Arrays.asList(new FutureTask<>(first), new FutureTask<>(second));
        synchronized (AccessTokenApi.class) {
            for (FutureTask<T> task : tasks) {
                Thread thread = new Thread(task);
                thread.start();
                // Waits until the thread ends or is blocked on a lock this thread owns; a call
                // that never takes that lock simply runs to completion.
                while (thread.isAlive() && threads.getThreadInfo(thread.getId()).getLockOwnerId() != Thread.currentThread().getId()) {
                    Thread.sleep(1);
                }
            }
        }
        // get rethrows a call's failure wrapped in ExecutionException.
        return Arrays.asList(tasks.get(0).get(), tasks.get(1).get());
    }
}
