package com.att.det.sv.stubvalidation.Merge;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * This class executed all the merge tasks that have been added to the list. To
 * add a task to this class call the public function 'addMergeTask'
 * 
 *
 */
public final class MergeExecutor {

    /**
     * Tasks are never removed, so executeMerge runs everything added since this executor was
     * created.
     */
    private List<Runnable> processes = new ArrayList<Runnable>();

    /**
     * This function creates a MergeTask for the given image and merge command
     * and adds it to the list of tasks to execute.
     * 
     * @param imageName
     *            is the name of the merged image.
     * @param mergeCommand
     *            is the merge command being used to create the merged file.
     */
    public void addMergeTask(String imageName, String mergeCommand) {
        Runnable runnable = new MergeTask(imageName, mergeCommand);
        processes.add(runnable);
    }

    /**
     * This is the main method of the class, that runs all added merge tasks,
     * each in its own thread, and prints the total time taken.
     * 
     */
    public void executeMerge() {
        try {
            System.out.println("Total number of runnable tasks created: " + processes.size());
            System.out.println("Ready to execute following merge commands: ");
            for (Runnable runnable : processes) {
                System.out.println(runnable);
            }
            // Execute the threads
            long timeTaken = timeTasks(processes);
            // This holds seconds at this point, e.g. 125000 ms gives 125 s, then 2 minutes 5
            // seconds.
            long min = timeTaken / 1000;
            long sec = min % 60;
            min = min / 60;
            System.out.println("Processing Done, total time taken " + min + " minute " + sec + " second");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This function runs each task in its own thread and times the entire
     * process until all of them have finished.
     * 
     * @param runnableList
     *            is the list of the merge jobs.
     * @return timeTaken is the time it took to run all merge jobs.
     * @throws InterruptedException
     *             is thrown if interrupted while waiting for the tasks.
     */
    private long timeTasks(List<Runnable> runnableList) throws InterruptedException {
        // One count per task. With no tasks the latch starts at zero and await returns at once.
        final CountDownLatch endGate = new CountDownLatch(runnableList.size());

        for (final Runnable task : runnableList) {
            // A separate thread per task, with no limit on how many run at once.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } catch (Exception e) {
                    } finally {
                        // Counted down in finally so that a failing task cannot leave await
                        // waiting forever.
                        endGate.countDown();
                    }
                }
            };
            t.start();
        }

        // The clock starts after the last thread is started, so time spent in the start loop is
        // not counted.
        long start = System.currentTimeMillis();
        endGate.await();
        long end = System.currentTimeMillis();
        return end - start;
    }

}
