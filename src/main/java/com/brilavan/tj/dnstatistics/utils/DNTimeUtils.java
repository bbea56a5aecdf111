/*
 * Keeps an offset between the device clock and an NTP server's clock, found once by checkTime on a
 * pool thread; getDate adds that offset to the device time. Until a query succeeds, the offset is
 * 0 and isCalibrated is false. Both fields are volatile, so the threads that read them see the
 * pool thread's writes.
 */
package com.brilavan.tj.dnstatistics.utils;

import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.util.Date;

import static com.brilavan.tj.dnstatistics.constants.DNConstant.TAG;

/**
 * The clock that events are stamped with: the device clock corrected by an NTP query.
 */
public class DNTimeUtils {
    private static final DNTimeUtils instance = new DNTimeUtils();

    public volatile boolean isCalibrated = false;
    /**
     * In ms; it is positive when the device clock is behind the server's.
     */
    private volatile long offset = 0;

    public static DNTimeUtils getInstance() {
        return instance;
    }

    /** Asks the NTP host of the ntp_host setting ("host" or "host:port") off the main thread. */
    public void checkTime() {
        final String host = DNDataUtils.getInstance().getNtpHost();
        if (TextUtils.isEmpty(host)) {
            LogUtil.i(TAG, "no ntp host is set, the time stays uncalibrated");
            return;
        }
        DNThreadPools.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NTPUDPClient client = new NTPUDPClient();
                // A 5000 ms timeout keeps a silent server from holding the pool thread
                // indefinitely.
                client.setDefaultTimeout(5000);
                try {
                    // Splits on the colon: "host:1234" uses port 1234, and a plain "host" uses
                    // 123. A port that is not a number throws and is logged.
                    String[] parts = host.split(":");
                    int port = parts.length > 1 ? Integer.parseInt(parts[1]) : 123;
                    TimeInfo info = client.getTime(InetAddress.getByName(parts[0]), port);
                    // computeDetails derives the offset and delay from the packet timestamps;
                    // getOffset stays null when they could not be computed, and then nothing
                    // changes.
                    info.computeDetails();
                    if (info.getOffset() != null) {
                        // The offset is written before the flag, so any thread that sees
                        // isCalibrated as true also sees the new offset.
                        offset = info.getOffset();
                        isCalibrated = true;
                        LogUtil.i(TAG, "ntp time calibrated, offset " + offset + " ms");
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "ntp check failed: " + e);
                } finally {
                    // Closes the UDP socket after both success and failure.
                    client.close();
                }
            }
        });
    }

    public Date getDate() {
        // For example, a device clock at 10:00:00.000 with an offset of 1500 gives 10:00:01.500.
        return new Date(System.currentTimeMillis() + offset);
    }
}
