/*
 * Runs a set of Runnable tasks in parallel, each on a new thread, and waits for all of them to
 * end. Callers add tasks with addDBTasks, then call executeDBTasks, which lists the tasks and
 * prints the elapsed wall time.
 */
package com.att.det.sv.stubvalidation.db;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DBExecutor {
    private List<Runnable> dbTaskList = new ArrayList<Runnable> (); 
    
    public DBExecutor(){
        System.out.println("DBExecutor() created:"  + this);
    }
    
    public void addDBTasks( Runnable dbTask ){
        dbTaskList.add(dbTask);
    }
    
    public void executeDBTasks(){
        try{
        System.out.println("Total number of runnable tasks created: " + dbTaskList.size());
        System.out.println("Ready to execute following merge commands: ");
        for(Runnable runnable : dbTaskList ){
            System.out.println(runnable);    
        }        
        long timeTaken = timeTasks(dbTaskList);
        // Converts milliseconds to minutes and seconds: 125000 ms gives 125 s, which prints as 2
        // minute 5 second.
        long min = timeTaken/1000;
        long sec = min%60;
        min = min/60;
        System.out.println("Processing Done, total time taken " + min + " minute " +  sec + " second" );
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    
    private long timeTasks(final List<Runnable> runnableList) throws InterruptedException {
        // countDown runs in finally, so a task that throws still releases the gate and await does
        // not hang on it. With no tasks the count is zero and await returns at once.
        final CountDownLatch endGate = new CountDownLatch(runnableList.size());
        for (final Runnable task : runnableList) {
          Thread t = new Thread() {
            public void run() {
              try {
                try {
                  task.run();
                } finally {
                  endGate.countDown();
                }
              } catch (Exception e) {
              }
            }
          };
          t.start();
        }
        long start = System.currentTimeMillis();
        endGate.await();
        long end = System.currentTimeMillis();
        return end - start;
    }
      
}
