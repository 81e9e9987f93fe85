package com.obbenor.webchannel.utilities;

import java.text.DecimalFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class for timing operations....  and logging results
 * 
 */
public class StopWatch {
    
    private String id;  // categorize the message in the log 
    private long startTime;
    private long endTime;
    private int autoTag = 0;
    private DecimalFormat formatter = new DecimalFormat();
    private String lastTag;
    
    
    /**
     * Each thread gets its own StopWatch, created on first use, so the static click methods never
     * share timing state between threads.
     */
    private static class ThreadLocalStopWatch extends ThreadLocal<StopWatch>{
        @Override
        public StopWatch initialValue() {
            return new StopWatch();
        }
        
        public StopWatch getStopWatch() {
            return super.get();
        }
    }
    
    private static ThreadLocalStopWatch threadLocalStopWatch = new ThreadLocalStopWatch();
    
    
    public StopWatch() {
        this((String)null);
    }
    
    public StopWatch( Class clz ) {
        this(clz.getName() );
    }
    
    public StopWatch( String id ) {
        // The auto tag is zero-padded to three digits, so tag 7 appears as "007".
        formatter.setMinimumIntegerDigits(3);
        this.id = id;
        startClick();
    }

    /**
     * Mark starting time
     */
    public void startClick() {
        startTime = System.currentTimeMillis();
        endTime = startTime; //just in case....
    }
    
    /**
     * method that records endTime (current time in ms) and
     * returns (endTime-startTime).
     * @return difference between startTime and current time in ms
     */
    public long stopClick() {
        endTime = System.currentTimeMillis();
        long delta = endTime-startTime;
        autoTag ++;
        // The start moves to the end time, so each click measures the interval since the previous
        // click, not since the watch was created.
        startTime = endTime;
        return delta;
    }
    
    /**
     * Stop click and return result
     * @param showAutoTag boolean: true - show autotag
     * @return string indicating click info
     */
    public String stopClick( boolean showAutoTag ) {
        StringBuilder sb = new StringBuilder();
        
        if ( id!=null ) {
            sb.append(id);
        }
        if ( showAutoTag ) {
            // lastTag is null on the first call, so the text reads "null-001".
            sb.append(" ").append(lastTag).append("-");
            // autoTag is formatted before stopClick increments it, so the first tagged click shows
            // the count from before this click.
            String tag = "" + formatter.format(autoTag);
            sb.append(tag);
            lastTag = tag;
        } else {
            lastTag = null;
        }
        long delta = stopClick();
        sb.append(" ").append(delta).append("ms");
        return sb.toString();
    }
    
    /**
     * Reset autoTag to 0
     */
    public void resetAutoTag() {
        autoTag = 0;
    }
    
    /**
     * logs message to system out;
     */
    public void log() {
        String msg = null;
        Logger logger = null;
        Level level = Level.INFO;
        log( msg, logger, level );
    }
    
    /**
     * logs message to system out;
     */
    public void log( String tag ) {
        Logger logger = null;
        Level level = Level.INFO;
        log( tag, logger, level );
    }

    /**
     * logs message at info level, to system out if logger is null;
     */
    public void log( String tag, Logger logger) {
        Level level = Level.INFO;
        log( tag, logger, level );
    }
    
    /**
     * Logs string containing tag and click time
     * 
     * @param tag String identifying click time
     * @param logger Logger object
     * @param level Logger Level (debug or info)
     */
    public void log( String tag, Logger logger, Level level ) {
        String msg = null;
        
        if (tag==null) {
            msg = stopClick(true);
        } else {
            long delta = stopClick();
            // Reports the interval from the previous tag to this one, for example "id start-parse
            // 12ms".
            msg = lastTag+"-"+tag + " " + delta + "ms";
            if ( id != null ) {
                msg = id + " " + msg;
            }
            lastTag = tag;
        }
        
        if ( logger != null ) {
            // Levels other than INFO and DEBUG are logged at info.
            if ( level.equals( Level.INFO ) ) {
                logger.info( msg );
            } else if ( level.equals( Level.DEBUG ) ) {
                if ( logger.isDebugEnabled() ) {
                    logger.debug( msg );
                }
            } else {
                logger.info( msg );
            }
        } else {
            System.out.println( msg );                    
        }
    }

    
    /**
     * @return Returns the id.
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id to set.
     */
    public void setId(String id) {
        this.id = id;
    }

    public static StopWatch getStopWatch( String id, boolean resetAutoTag ) {
        // Returns this thread's shared instance and overwrites its id; its start time is not
        // reset.
        StopWatch stopWatch = threadLocalStopWatch.getStopWatch();
        stopWatch.setId(id);
        if (resetAutoTag) {
            stopWatch.resetAutoTag();
        }
        return stopWatch;
    }
    
    public static StopWatch getStopWatch() {
        String id = null;
        return getStopWatch( id, false );
    }

    public static long click() {
        return getStopWatch().stopClick();
    }
    public static String click( boolean showAutoTag ) {
        return getStopWatch().stopClick(showAutoTag);
    }

    /**
     * Should be called at the end of a request on pooled threads, or the next request on that
     * thread inherits this timer.
     */
    public static void removeStopWatch() {
        threadLocalStopWatch.remove();
    }
}
