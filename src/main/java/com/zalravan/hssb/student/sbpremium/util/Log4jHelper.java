/*
 * Sets up log4j 1.x once per process so that the root logger writes INFO and above to log/app.log
 * under the app's files folder, rolling the file by size. getLogger hands out named loggers that
 * reach that file through the root appender, so configure has to succeed before their output lands
 * anywhere.
 */
package com.zalravan.hssb.student.sbpremium.util;

import android.content.Context;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.IOException;

/** log4j 1.x loggers writing to one rolling file under the app's files folder. */
public class Log4jHelper {

    private static boolean sConfigured = false;

    public static synchronized void configure(Context context) {
        // The flag is set only after the appender is in place, so a failed attempt is retried on
        // the next call; synchronized keeps two threads from configuring twice.
        if (sConfigured) return;
        File dir = new File(context.getFilesDir(), "log");
        dir.mkdirs();
        try {
            RollingFileAppender appender = new RollingFileAppender(
                    new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %-5p %c - %m%n"),
                    new File(dir, "app.log").getPath());
            // With these settings log4j rolls app.log over at 1MB, keeping app.log.1 to app.log.3
            // and dropping the oldest.
            appender.setMaxFileSize("1MB");
            appender.setMaxBackupIndex(3);
            org.apache.log4j.Logger root = org.apache.log4j.Logger.getRootLogger();
            // Any appenders the root logger already had are dropped, so lines go only to this
            // file.
            root.removeAllAppenders();
            root.addAppender(appender);
            root.setLevel(Level.INFO);
            sConfigured = true;
        } catch (IOException e) {
            // The error goes to android.util.Log, since the file log is the very thing that
            // failed.
            android.util.Log.e("Log4jHelper", "log file: " + e.getMessage());
        }
    }

    public static org.apache.log4j.Logger getLogger(String name) {
        return org.apache.log4j.Logger.getLogger(name);
    }
}
