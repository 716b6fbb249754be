/*
 * Keeps running totals of items received and sent and writes them to the log. Each add method
 * increases one long counter, and first resets that counter to zero if it is already above
 * maxValue. Thirteen of the send counters each have a matching Before snapshot.
 * statisticalCountByMin logs every total, logs each send total minus its snapshot, and then copies
 * the totals into the snapshots. The interval figures therefore cover whatever happened between
 * two calls of that method. Plain getters and setters expose every field, and equals, hashCode and
 * toString read them all.
 */
package com.drarano.dview8.probe.model.monitor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * As a Spring component with the default singleton scope, one instance holds every counter for the
 * whole application context, so every caller that gets this bean adds to the same totals.
 */
@Component
public class SendCount {

    /**
     * Used only by statisticalCountByMin. No add or setter method logs anything.
     */
    private static final Logger log = LoggerFactory.getLogger(SendCount.class);

    /**
     * Reset threshold read by every add method. The literal is exactly 10,000 below
     * Long.MAX_VALUE. setMaxValue can change it at runtime, and it also takes part in equals,
     * hashCode and toString.
     */
    private long maxValue = 9223372036854765807L;

    /**
     * requestCount and receiveDeviceTempalteCount have no Before snapshot, so they appear only in
     * the cumulative log lines and never in the per-interval line.
     */
    private long requestCount = 0L;
    /**
     * The misspelled name is used the same way in the add method, getter, setter, equals, hashCode
     * and toString, so renaming it means changing all of them together.
     */
    private long receiveDeviceTempalteCount = 0L;


    /**
     * The first of thirteen send totals. Each one has its own add method, getter, setter and
     * Before snapshot, and it appears in both the cumulative and the per-interval log lines.
     */
    private long sendDiscoveryDeviceCount = 0L;
    private long sendInterfaceCount = 0L;
    private long sendTopologyInfoCount = 0L;
    private long sendAttributesCount = 0L;
    private long sendDeviceMonitorsSetsCount = 0L;
    private long sendDevicePanelPortsSetsCount = 0L;
    private long sendDevicePingStatusesCount = 0L;
    private long sendSyslogsCount = 0L;
    private long sendSystemLogsCount = 0L;
    private long sendTrapsCount = 0L;
    private long sendFlowDatagramCount = 0L;
    private long sendConfigFileCount = 0L;
    private long sendDeviceConfigResultCount = 0L;

    /**
     * Snapshots of the matching totals, taken at the end of the previous statisticalCountByMin
     * call. They start at zero, so on the first call each interval figure equals its cumulative
     * total.
     */
    private long sendDiscoveryDeviceCountBefore = 0L;
    private long sendInterfaceCountBefore = 0L;
    private long sendTopologyInfoCountBefore = 0L;
    private long sendAttributesCountBefore = 0L;
    private long sendDeviceMonitorsSetsCountBefore = 0L;
    private long sendDevicePanelPortsSetsCountBefore = 0L;
    private long sendDevicePingStatusesCountBefore = 0L;
    private long sendSyslogsCountBefore = 0L;
    private long sendSystemLogsCountBefore = 0L;
    private long sendTrapsCountBefore = 0L;
    private long sendFlowDatagramCountBefore = 0L;
    private long sendConfigFileCountBefore = 0L;
    private long sendDeviceConfigResultCountBefore = 0L;

    /**
     * Checks first and adds second. With maxValue set to 100, a count of 101 plus 5 becomes 0 then
     * 5, but a count of exactly 100 plus 5 becomes 105. A total can therefore pass maxValue by one
     * add and is only cleared on the next call. A negative count lowers the total.
     */
    public void addRequestCount(int count) {
        if (requestCount > maxValue) {
            requestCount = 0;
        }
        requestCount += count;
    }

    /**
     * Same check-then-add rule as addRequestCount. This total is logged on its own line, as
     * received device templates, ahead of the sent figures.
     */
    public void addreceiveDeviceTempalteCount(int count) {
        if (receiveDeviceTempalteCount > maxValue) {
            receiveDeviceTempalteCount = 0;
        }
        receiveDeviceTempalteCount += count;
    }

    /**
     * After a reset, the next interval figure is the new total minus the old snapshot. For
     * example, with a snapshot of 105, a reset followed by adding 3 logs -102 for discovery of
     * device.
     */
    public void addsendDiscoveryDeviceCount(int count) {
        if (sendDiscoveryDeviceCount > maxValue) {
            sendDiscoveryDeviceCount = 0;
        }
        sendDiscoveryDeviceCount += count;
    }

    /**
     * Feeds the interface figure, which is the second placeholder in both log lines of
     * statisticalCountByMin.
     */
    public void addsendInterfaceCount(int count) {
        if (sendInterfaceCount > maxValue) {
            sendInterfaceCount = 0;
        }
        sendInterfaceCount += count;
    }

    /**
     * Feeds the topologyInfo figure, which is the third placeholder in both log lines.
     */
    public void addsendTopologyInfoCount(int count) {
        if (sendTopologyInfoCount > maxValue) {
            sendTopologyInfoCount = 0;
        }
        sendTopologyInfoCount += count;
    }

    /**
     * Feeds the attributes figure. The add is a plain read-modify-write on a long field, with no
     * locking in this class.
     */
    public void addsendAttributesCount(int count) {
        if (sendAttributesCount > maxValue) {
            sendAttributesCount = 0;
        }
        sendAttributesCount += count;
    }

    /**
     * Feeds the value the log labels monitors. Its snapshot is sendDeviceMonitorsSetsCountBefore.
     */
    public void addsendDeviceMonitorsSetsCount(int count) {
        if (sendDeviceMonitorsSetsCount > maxValue) {
            sendDeviceMonitorsSetsCount = 0;
        }
        sendDeviceMonitorsSetsCount += count;
    }

    /**
     * Feeds the value the log labels panels. Like every add method here, a zero count leaves the
     * total unchanged unless the total is already above maxValue, in which case it still resets.
     */
    public void addsendDevicePanelPortsSetsCount(int count) {
        if (sendDevicePanelPortsSetsCount > maxValue) {
            sendDevicePanelPortsSetsCount = 0;
        }
        sendDevicePanelPortsSetsCount += count;
    }

    /**
     * Feeds the value the log labels pings, the seventh placeholder in each log line.
     */
    public void addsendDevicePingStatusesCount(int count) {
        if (sendDevicePingStatusesCount > maxValue) {
            sendDevicePingStatusesCount = 0;
        }
        sendDevicePingStatusesCount += count;
    }

    /**
     * Feeds the value the log labels Syslog. This counter is separate from sendSystemLogsCount,
     * which has its own label near the end of each line.
     */
    public void addsendSyslogsCount(int count) {
        if (sendSyslogsCount > maxValue) {
            sendSyslogsCount = 0;
        }
        sendSyslogsCount += count;
    }

    /**
     * Although declared after the syslog counter, this total is logged as systemLogs after
     * configResults. Its snapshot is also refreshed last in statisticalCountByMin.
     */
    public void addsendSystemLogsCount(int count) {
        if (sendSystemLogsCount > maxValue) {
            sendSystemLogsCount = 0;
        }
        sendSystemLogsCount += count;
    }

    /**
     * Feeds the value the log labels Trap. For example, a total of 250 against a snapshot of 200
     * logs Trap-50 as the interval figure.
     */
    public void addsendTrapsCount(int count) {
        if (sendTrapsCount > maxValue) {
            sendTrapsCount = 0;
        }
        sendTrapsCount += count;
    }

    /**
     * Feeds the value the log labels Sflow, even though the field is named for flow datagrams.
     */
    public void addsendFlowDatagramCount(int count) {
        if (sendFlowDatagramCount > maxValue) {
            sendFlowDatagramCount = 0;
        }
        sendFlowDatagramCount += count;
    }

    /**
     * Feeds the value the log labels configFiles, the eleventh placeholder in each log line.
     */
    public void addsendConfigFileCount(int count) {
        if (sendConfigFileCount > maxValue) {
            sendConfigFileCount = 0;
        }
        sendConfigFileCount += count;
    }

    /**
     * Feeds the value the log labels configResults. It is the last of the thirteen add methods
     * that have a snapshot.
     */
    public void addsendDeviceConfigResultCount(int count) {
        if (sendDeviceConfigResultCount > maxValue) {
            sendDeviceConfigResultCount = 0;
        }
        sendDeviceConfigResultCount += count;
    }

    /**
     * The log text says "last minute", but the interval figures only cover the time since the
     * previous call of this method. Calling it twice in a row makes every interval figure zero.
     */
    public void statisticalCountByMin() {
        log.info("-----------------------------------------------");
        log.info("Cumulative amount received: device templates-{}", receiveDeviceTempalteCount);
        // There are fourteen placeholders and fourteen arguments, matched by position. The
        // argument order is not the field order: systemLogs comes after configResults, and
        // requestCount comes last, so any edit must move a label and its argument together.
        log.info("Cumulative amount sent: discovery of device-{}, discovery of interface-{}, discovery of topologyInfo-{}, attributes-{}, monitors-{}, panels-{}, pings-{}, Syslog-{}, Trap-{}, Sflow-{}, configFiles-{}, configResults-{}, systemLogs-{}, requestCount-{}",
                sendDiscoveryDeviceCount,
                sendInterfaceCount,
                sendTopologyInfoCount,
                sendAttributesCount,
                sendDeviceMonitorsSetsCount,
                sendDevicePanelPortsSetsCount,
                sendDevicePingStatusesCount,
                sendSyslogsCount,
                sendTrapsCount,
                sendFlowDatagramCount,
                sendConfigFileCount,
                sendDeviceConfigResultCount,
                sendSystemLogsCount,
                requestCount);
        // There are thirteen placeholders, each filled by a total minus its snapshot. The
        // snapshots are updated only after this line, so these differences still cover the whole
        // period since the previous call.
        log.info("Cumulative amount sent within the last minute: discovery of device-{}, discovery of interface-{}, discovery of topologyInfo-{}, attributes-{}, monitors-{}, panels-{}, pings-{}, Syslog-{}, Trap-{}, Sflow-{}, configFiles-{}, configResults-{}, systemLogs-{}",
                sendDiscoveryDeviceCount - sendDiscoveryDeviceCountBefore,
                sendInterfaceCount - sendInterfaceCountBefore,
                sendTopologyInfoCount - sendTopologyInfoCountBefore,
                sendAttributesCount - sendAttributesCountBefore,
                sendDeviceMonitorsSetsCount - sendDeviceMonitorsSetsCountBefore,
                sendDevicePanelPortsSetsCount - sendDevicePanelPortsSetsCountBefore,
                sendDevicePingStatusesCount - sendDevicePingStatusesCountBefore,
                sendSyslogsCount - sendSyslogsCountBefore,
                sendTrapsCount - sendTrapsCountBefore,
                sendFlowDatagramCount - sendFlowDatagramCountBefore,
                sendConfigFileCount - sendConfigFileCountBefore,
                sendDeviceConfigResultCount - sendDeviceConfigResultCountBefore,
                sendSystemLogsCount - sendSystemLogsCountBefore

        );
        log.info("-----------------------------------------------");

        // Snapshots are taken after logging. If they were taken before the log calls, every
        // interval figure would print zero.
        sendDiscoveryDeviceCountBefore = sendDiscoveryDeviceCount;
        sendInterfaceCountBefore = sendInterfaceCount;
        sendTopologyInfoCountBefore = sendTopologyInfoCount;
        sendAttributesCountBefore = sendAttributesCount;
        sendDeviceMonitorsSetsCountBefore = sendDeviceMonitorsSetsCount;
        sendDevicePanelPortsSetsCountBefore = sendDevicePanelPortsSetsCount;
        sendDevicePingStatusesCountBefore = sendDevicePingStatusesCount;
        sendSyslogsCountBefore = sendSyslogsCount;
        sendTrapsCountBefore = sendTrapsCount;
        sendFlowDatagramCountBefore = sendFlowDatagramCount;
        sendConfigFileCountBefore = sendConfigFileCount;
        sendDeviceConfigResultCountBefore = sendDeviceConfigResultCount;

        // The systemLogs snapshot is updated here, last. Without this line its interval figure
        // would keep growing from the first call onward.
        sendSystemLogsCountBefore = sendSystemLogsCount;
    }

    /**
     * Returns the current reset threshold, which is the default literal unless setMaxValue has
     * been called.
     */
    public long getMaxValue() {
        return maxValue;
    }

    /**
     * Cumulative getters return the live field value, including any wrap to zero applied by the
     * matching add method.
     */
    public long getRequestCount() {
        return requestCount;
    }

    /**
     * Returns the received-template total, which has no snapshot counterpart.
     */
    public long getReceiveDeviceTempalteCount() {
        return receiveDeviceTempalteCount;
    }

    /**
     * Returns the discovery total without touching its snapshot, so reading it has no effect on
     * the next logged interval.
     */
    public long getSendDiscoveryDeviceCount() {
        return sendDiscoveryDeviceCount;
    }

    public long getSendInterfaceCount() {
        return sendInterfaceCount;
    }

    public long getSendTopologyInfoCount() {
        return sendTopologyInfoCount;
    }

    public long getSendAttributesCount() {
        return sendAttributesCount;
    }

    public long getSendDeviceMonitorsSetsCount() {
        return sendDeviceMonitorsSetsCount;
    }

    public long getSendDevicePanelPortsSetsCount() {
        return sendDevicePanelPortsSetsCount;
    }

    public long getSendDevicePingStatusesCount() {
        return sendDevicePingStatusesCount;
    }

    /**
     * Returns the syslog total, which is distinct from getSendSystemLogsCount below.
     */
    public long getSendSyslogsCount() {
        return sendSyslogsCount;
    }

    public long getSendSystemLogsCount() {
        return sendSystemLogsCount;
    }

    public long getSendTrapsCount() {
        return sendTrapsCount;
    }

    public long getSendFlowDatagramCount() {
        return sendFlowDatagramCount;
    }

    public long getSendConfigFileCount() {
        return sendConfigFileCount;
    }

    /**
     * Returns the last of the thirteen send totals. equals and hashCode read each one through
     * these getters.
     */
    public long getSendDeviceConfigResultCount() {
        return sendDeviceConfigResultCount;
    }

    /**
     * Snapshot getters return the value copied at the end of the last statisticalCountByMin call,
     * or zero if it has never run.
     */
    public long getSendDiscoveryDeviceCountBefore() {
        return sendDiscoveryDeviceCountBefore;
    }

    public long getSendInterfaceCountBefore() {
        return sendInterfaceCountBefore;
    }

    public long getSendTopologyInfoCountBefore() {
        return sendTopologyInfoCountBefore;
    }

    public long getSendAttributesCountBefore() {
        return sendAttributesCountBefore;
    }

    public long getSendDeviceMonitorsSetsCountBefore() {
        return sendDeviceMonitorsSetsCountBefore;
    }

    public long getSendDevicePanelPortsSetsCountBefore() {
        return sendDevicePanelPortsSetsCountBefore;
    }

    public long getSendDevicePingStatusesCountBefore() {
        return sendDevicePingStatusesCountBefore;
    }

    public long getSendSyslogsCountBefore() {
        return sendSyslogsCountBefore;
    }

    /**
     * Returns the systemLogs snapshot, the one written last in statisticalCountByMin.
     */
    public long getSendSystemLogsCountBefore() {
        return sendSystemLogsCountBefore;
    }

    public long getSendTrapsCountBefore() {
        return sendTrapsCountBefore;
    }

    public long getSendFlowDatagramCountBefore() {
        return sendFlowDatagramCountBefore;
    }

    public long getSendConfigFileCountBefore() {
        return sendConfigFileCountBefore;
    }

    /**
     * Returns the last of the thirteen snapshots. Subtracting it from
     * getSendDeviceConfigResultCount gives what the next report would log for configResults.
     */
    public long getSendDeviceConfigResultCountBefore() {
        return sendDeviceConfigResultCountBefore;
    }

    /**
     * The new threshold is applied only when an add method next runs. A total already above it
     * stays there until its own add call resets it.
     */
    public void setMaxValue(final long maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Setters write the field directly and skip the maxValue check, so a value set here can be
     * above the threshold until the next add.
     */
    public void setRequestCount(final long requestCount) {
        this.requestCount = requestCount;
    }

    /**
     * Overwrites the received-template total. No snapshot depends on it, so it only changes the
     * cumulative line.
     */
    public void setReceiveDeviceTempalteCount(final long receiveDeviceTempalteCount) {
        this.receiveDeviceTempalteCount = receiveDeviceTempalteCount;
    }

    /**
     * Changing a total without also changing its snapshot shifts the next interval figure by the
     * same amount. For example, setting 0 against a snapshot of 40 logs -40.
     */
    public void setSendDiscoveryDeviceCount(final long sendDiscoveryDeviceCount) {
        this.sendDiscoveryDeviceCount = sendDiscoveryDeviceCount;
    }

    public void setSendInterfaceCount(final long sendInterfaceCount) {
        this.sendInterfaceCount = sendInterfaceCount;
    }

    public void setSendTopologyInfoCount(final long sendTopologyInfoCount) {
        this.sendTopologyInfoCount = sendTopologyInfoCount;
    }

    public void setSendAttributesCount(final long sendAttributesCount) {
        this.sendAttributesCount = sendAttributesCount;
    }

    public void setSendDeviceMonitorsSetsCount(final long sendDeviceMonitorsSetsCount) {
        this.sendDeviceMonitorsSetsCount = sendDeviceMonitorsSetsCount;
    }

    public void setSendDevicePanelPortsSetsCount(final long sendDevicePanelPortsSetsCount) {
        this.sendDevicePanelPortsSetsCount = sendDevicePanelPortsSetsCount;
    }

    public void setSendDevicePingStatusesCount(final long sendDevicePingStatusesCount) {
        this.sendDevicePingStatusesCount = sendDevicePingStatusesCount;
    }

    public void setSendSyslogsCount(final long sendSyslogsCount) {
        this.sendSyslogsCount = sendSyslogsCount;
    }

    /**
     * Overwrites the systemLogs total, which is logged under the systemLogs label.
     */
    public void setSendSystemLogsCount(final long sendSystemLogsCount) {
        this.sendSystemLogsCount = sendSystemLogsCount;
    }

    public void setSendTrapsCount(final long sendTrapsCount) {
        this.sendTrapsCount = sendTrapsCount;
    }

    public void setSendFlowDatagramCount(final long sendFlowDatagramCount) {
        this.sendFlowDatagramCount = sendFlowDatagramCount;
    }

    public void setSendConfigFileCount(final long sendConfigFileCount) {
        this.sendConfigFileCount = sendConfigFileCount;
    }

    /**
     * Overwrites the configResults total. Its next interval figure is the new value minus
     * sendDeviceConfigResultCountBefore.
     */
    public void setSendDeviceConfigResultCount(final long sendDeviceConfigResultCount) {
        this.sendDeviceConfigResultCount = sendDeviceConfigResultCount;
    }

    /**
     * Setting a snapshot moves the baseline for the next report. For example, setting it to 0
     * makes the next discovery interval figure equal the full total.
     */
    public void setSendDiscoveryDeviceCountBefore(final long sendDiscoveryDeviceCountBefore) {
        this.sendDiscoveryDeviceCountBefore = sendDiscoveryDeviceCountBefore;
    }

    public void setSendInterfaceCountBefore(final long sendInterfaceCountBefore) {
        this.sendInterfaceCountBefore = sendInterfaceCountBefore;
    }

    public void setSendTopologyInfoCountBefore(final long sendTopologyInfoCountBefore) {
        this.sendTopologyInfoCountBefore = sendTopologyInfoCountBefore;
    }

    public void setSendAttributesCountBefore(final long sendAttributesCountBefore) {
        this.sendAttributesCountBefore = sendAttributesCountBefore;
    }

    public void setSendDeviceMonitorsSetsCountBefore(final long sendDeviceMonitorsSetsCountBefore) {
        this.sendDeviceMonitorsSetsCountBefore = sendDeviceMonitorsSetsCountBefore;
    }

    public void setSendDevicePanelPortsSetsCountBefore(final long sendDevicePanelPortsSetsCountBefore) {
        this.sendDevicePanelPortsSetsCountBefore = sendDevicePanelPortsSetsCountBefore;
    }

    public void setSendDevicePingStatusesCountBefore(final long sendDevicePingStatusesCountBefore) {
        this.sendDevicePingStatusesCountBefore = sendDevicePingStatusesCountBefore;
    }

    public void setSendSyslogsCountBefore(final long sendSyslogsCountBefore) {
        this.sendSyslogsCountBefore = sendSyslogsCountBefore;
    }

    /**
     * Overwrites the systemLogs baseline. statisticalCountByMin overwrites it again at the end of
     * its next run.
     */
    public void setSendSystemLogsCountBefore(final long sendSystemLogsCountBefore) {
        this.sendSystemLogsCountBefore = sendSystemLogsCountBefore;
    }

    public void setSendTrapsCountBefore(final long sendTrapsCountBefore) {
        this.sendTrapsCountBefore = sendTrapsCountBefore;
    }

    public void setSendFlowDatagramCountBefore(final long sendFlowDatagramCountBefore) {
        this.sendFlowDatagramCountBefore = sendFlowDatagramCountBefore;
    }

    public void setSendConfigFileCountBefore(final long sendConfigFileCountBefore) {
        this.sendConfigFileCountBefore = sendConfigFileCountBefore;
    }

    /**
     * Overwrites the configResults baseline. Like every snapshot setter, its effect lasts only
     * until the next report.
     */
    public void setSendDeviceConfigResultCountBefore(final long sendDeviceConfigResultCountBefore) {
        this.sendDeviceConfigResultCountBefore = sendDeviceConfigResultCountBefore;
    }

    /**
     * Two instances are equal only when all twenty-nine long fields match, including maxValue and
     * every snapshot. Because the counters keep changing, equality holds only at a single moment.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SendCount)) return false;
        final SendCount other = (SendCount) o;
        // The canEqual check lets a subclass that overrides canEqual refuse equality with a plain
        // SendCount, so the comparison gives the same answer in both directions.
        if (!other.canEqual((Object) this)) return false;
        // Uses the same field order as hashCode and toString. A new field must be added to all
        // three to keep equals and hashCode consistent.
        if (this.getMaxValue() != other.getMaxValue()) return false;
        if (this.getRequestCount() != other.getRequestCount()) return false;
        if (this.getReceiveDeviceTempalteCount() != other.getReceiveDeviceTempalteCount()) return false;
        if (this.getSendDiscoveryDeviceCount() != other.getSendDiscoveryDeviceCount()) return false;
        if (this.getSendInterfaceCount() != other.getSendInterfaceCount()) return false;
        if (this.getSendTopologyInfoCount() != other.getSendTopologyInfoCount()) return false;
        if (this.getSendAttributesCount() != other.getSendAttributesCount()) return false;
        if (this.getSendDeviceMonitorsSetsCount() != other.getSendDeviceMonitorsSetsCount()) return false;
        if (this.getSendDevicePanelPortsSetsCount() != other.getSendDevicePanelPortsSetsCount()) return false;
        if (this.getSendDevicePingStatusesCount() != other.getSendDevicePingStatusesCount()) return false;
        if (this.getSendSyslogsCount() != other.getSendSyslogsCount()) return false;
        if (this.getSendSystemLogsCount() != other.getSendSystemLogsCount()) return false;
        if (this.getSendTrapsCount() != other.getSendTrapsCount()) return false;
        if (this.getSendFlowDatagramCount() != other.getSendFlowDatagramCount()) return false;
        if (this.getSendConfigFileCount() != other.getSendConfigFileCount()) return false;
        if (this.getSendDeviceConfigResultCount() != other.getSendDeviceConfigResultCount()) return false;
        if (this.getSendDiscoveryDeviceCountBefore() != other.getSendDiscoveryDeviceCountBefore()) return false;
        if (this.getSendInterfaceCountBefore() != other.getSendInterfaceCountBefore()) return false;
        if (this.getSendTopologyInfoCountBefore() != other.getSendTopologyInfoCountBefore()) return false;
        if (this.getSendAttributesCountBefore() != other.getSendAttributesCountBefore()) return false;
        if (this.getSendDeviceMonitorsSetsCountBefore() != other.getSendDeviceMonitorsSetsCountBefore()) return false;
        if (this.getSendDevicePanelPortsSetsCountBefore() != other.getSendDevicePanelPortsSetsCountBefore())
            return false;
        if (this.getSendDevicePingStatusesCountBefore() != other.getSendDevicePingStatusesCountBefore()) return false;
        if (this.getSendSyslogsCountBefore() != other.getSendSyslogsCountBefore()) return false;
        if (this.getSendSystemLogsCountBefore() != other.getSendSystemLogsCountBefore()) return false;
        if (this.getSendTrapsCountBefore() != other.getSendTrapsCountBefore()) return false;
        if (this.getSendFlowDatagramCountBefore() != other.getSendFlowDatagramCountBefore()) return false;
        if (this.getSendConfigFileCountBefore() != other.getSendConfigFileCountBefore()) return false;
        if (this.getSendDeviceConfigResultCountBefore() != other.getSendDeviceConfigResultCountBefore()) return false;
        return true;
    }

    /**
     * Accepts any SendCount, including subclasses. A subclass that adds fields would override this
     * method.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SendCount;
    }

    /**
     * Every add method changes the result, so an instance stored in a hash-based collection must
     * not be counted into while it is stored there.
     */
    @Override
    public int hashCode() {
        // Each field folds into the running result as result times 59 plus the field's hash. The
        // result starts at 1.
        final int PRIME = 59;
        int result = 1;
        final long $maxValue = this.getMaxValue();
        // Each long is folded to an int by XOR-ing its high half with its low half. For example, 5
        // gives 5, and 2^32 gives 1, since its upper and lower halves XOR down to 1.
        result = result * PRIME + (int) ($maxValue >>> 32 ^ $maxValue);
        final long $requestCount = this.getRequestCount();
        result = result * PRIME + (int) ($requestCount >>> 32 ^ $requestCount);
        final long $receiveDeviceTempalteCount = this.getReceiveDeviceTempalteCount();
        result = result * PRIME + (int) ($receiveDeviceTempalteCount >>> 32 ^ $receiveDeviceTempalteCount);
        final long $sendDiscoveryDeviceCount = this.getSendDiscoveryDeviceCount();
        result = result * PRIME + (int) ($sendDiscoveryDeviceCount >>> 32 ^ $sendDiscoveryDeviceCount);
        final long $sendInterfaceCount = this.getSendInterfaceCount();
        result = result * PRIME + (int) ($sendInterfaceCount >>> 32 ^ $sendInterfaceCount);
        final long $sendTopologyInfoCount = this.getSendTopologyInfoCount();
        result = result * PRIME + (int) ($sendTopologyInfoCount >>> 32 ^ $sendTopologyInfoCount);
        final long $sendAttributesCount = this.getSendAttributesCount();
        result = result * PRIME + (int) ($sendAttributesCount >>> 32 ^ $sendAttributesCount);
        final long $sendDeviceMonitorsSetsCount = this.getSendDeviceMonitorsSetsCount();
        result = result * PRIME + (int) ($sendDeviceMonitorsSetsCount >>> 32 ^ $sendDeviceMonitorsSetsCount);
        final long $sendDevicePanelPortsSetsCount = this.getSendDevicePanelPortsSetsCount();
        result = result * PRIME + (int) ($sendDevicePanelPortsSetsCount >>> 32 ^ $sendDevicePanelPortsSetsCount);
        final long $sendDevicePingStatusesCount = this.getSendDevicePingStatusesCount();
        result = result * PRIME + (int) ($sendDevicePingStatusesCount >>> 32 ^ $sendDevicePingStatusesCount);
        final long $sendSyslogsCount = this.getSendSyslogsCount();
        result = result * PRIME + (int) ($sendSyslogsCount >>> 32 ^ $sendSyslogsCount);
        final long $sendSystemLogsCount = this.getSendSystemLogsCount();
        result = result * PRIME + (int) ($sendSystemLogsCount >>> 32 ^ $sendSystemLogsCount);
        final long $sendTrapsCount = this.getSendTrapsCount();
        result = result * PRIME + (int) ($sendTrapsCount >>> 32 ^ $sendTrapsCount);
        final long $sendFlowDatagramCount = this.getSendFlowDatagramCount();
        result = result * PRIME + (int) ($sendFlowDatagramCount >>> 32 ^ $sendFlowDatagramCount);
        final long $sendConfigFileCount = this.getSendConfigFileCount();
        result = result * PRIME + (int) ($sendConfigFileCount >>> 32 ^ $sendConfigFileCount);
        final long $sendDeviceConfigResultCount = this.getSendDeviceConfigResultCount();
        result = result * PRIME + (int) ($sendDeviceConfigResultCount >>> 32 ^ $sendDeviceConfigResultCount);
        final long $sendDiscoveryDeviceCountBefore = this.getSendDiscoveryDeviceCountBefore();
        result = result * PRIME + (int) ($sendDiscoveryDeviceCountBefore >>> 32 ^ $sendDiscoveryDeviceCountBefore);
        final long $sendInterfaceCountBefore = this.getSendInterfaceCountBefore();
        result = result * PRIME + (int) ($sendInterfaceCountBefore >>> 32 ^ $sendInterfaceCountBefore);
        final long $sendTopologyInfoCountBefore = this.getSendTopologyInfoCountBefore();
        result = result * PRIME + (int) ($sendTopologyInfoCountBefore >>> 32 ^ $sendTopologyInfoCountBefore);
        final long $sendAttributesCountBefore = this.getSendAttributesCountBefore();
        result = result * PRIME + (int) ($sendAttributesCountBefore >>> 32 ^ $sendAttributesCountBefore);
        final long $sendDeviceMonitorsSetsCountBefore = this.getSendDeviceMonitorsSetsCountBefore();
        result = result * PRIME + (int) ($sendDeviceMonitorsSetsCountBefore >>> 32 ^ $sendDeviceMonitorsSetsCountBefore);
        final long $sendDevicePanelPortsSetsCountBefore = this.getSendDevicePanelPortsSetsCountBefore();
        result = result * PRIME + (int) ($sendDevicePanelPortsSetsCountBefore >>> 32 ^ $sendDevicePanelPortsSetsCountBefore);
        final long $sendDevicePingStatusesCountBefore = this.getSendDevicePingStatusesCountBefore();
        result = result * PRIME + (int) ($sendDevicePingStatusesCountBefore >>> 32 ^ $sendDevicePingStatusesCountBefore);
        final long $sendSyslogsCountBefore = this.getSendSyslogsCountBefore();
        result = result * PRIME + (int) ($sendSyslogsCountBefore >>> 32 ^ $sendSyslogsCountBefore);
        final long $sendSystemLogsCountBefore = this.getSendSystemLogsCountBefore();
        result = result * PRIME + (int) ($sendSystemLogsCountBefore >>> 32 ^ $sendSystemLogsCountBefore);
        final long $sendTrapsCountBefore = this.getSendTrapsCountBefore();
        result = result * PRIME + (int) ($sendTrapsCountBefore >>> 32 ^ $sendTrapsCountBefore);
        final long $sendFlowDatagramCountBefore = this.getSendFlowDatagramCountBefore();
        result = result * PRIME + (int) ($sendFlowDatagramCountBefore >>> 32 ^ $sendFlowDatagramCountBefore);
        final long $sendConfigFileCountBefore = this.getSendConfigFileCountBefore();
        result = result * PRIME + (int) ($sendConfigFileCountBefore >>> 32 ^ $sendConfigFileCountBefore);
        final long $sendDeviceConfigResultCountBefore = this.getSendDeviceConfigResultCountBefore();
        result = result * PRIME + (int) ($sendDeviceConfigResultCountBefore >>> 32 ^ $sendDeviceConfigResultCountBefore);
        // Integer overflow during the multiply-and-add wraps silently in Java, so the result can
        // be any int, including a negative one.
        return result;
    }

    @Override
    public String toString() {
        // Lists all twenty-nine fields in the same order as equals, each read through its getter.
        // It shows one moment's values, and other threads may be updating them at the same time.
        return "SendCount(maxValue=" + this.getMaxValue() + ", requestCount=" + this.getRequestCount() + ", receiveDeviceTempalteCount=" + this.getReceiveDeviceTempalteCount() + ", sendDiscoveryDeviceCount=" + this.getSendDiscoveryDeviceCount() + ", sendInterfaceCount=" + this.getSendInterfaceCount() + ", sendTopologyInfoCount=" + this.getSendTopologyInfoCount() + ", sendAttributesCount=" + this.getSendAttributesCount() + ", sendDeviceMonitorsSetsCount=" + this.getSendDeviceMonitorsSetsCount() + ", sendDevicePanelPortsSetsCount=" + this.getSendDevicePanelPortsSetsCount() + ", sendDevicePingStatusesCount=" + this.getSendDevicePingStatusesCount() + ", sendSyslogsCount=" + this.getSendSyslogsCount() + ", sendSystemLogsCount=" + this.getSendSystemLogsCount() + ", sendTrapsCount=" + this.getSendTrapsCount() + ", sendFlowDatagramCount=" + this.getSendFlowDatagramCount() + ", sendConfigFileCount=" + this.getSendConfigFileCount() + ", sendDeviceConfigResultCount=" + this.getSendDeviceConfigResultCount() + ", sendDiscoveryDeviceCountBefore=" + this.getSendDiscoveryDeviceCountBefore() + ", sendInterfaceCountBefore=" + this.getSendInterfaceCountBefore() + ", sendTopologyInfoCountBefore=" + this.getSendTopologyInfoCountBefore() + ", sendAttributesCountBefore=" + this.getSendAttributesCountBefore() + ", sendDeviceMonitorsSetsCountBefore=" + this.getSendDeviceMonitorsSetsCountBefore() + ", sendDevicePanelPortsSetsCountBefore=" + this.getSendDevicePanelPortsSetsCountBefore() + ", sendDevicePingStatusesCountBefore=" + this.getSendDevicePingStatusesCountBefore() + ", sendSyslogsCountBefore=" + this.getSendSyslogsCountBefore() + ", sendSystemLogsCountBefore=" + this.getSendSystemLogsCountBefore() + ", sendTrapsCountBefore=" + this.getSendTrapsCountBefore() + ", sendFlowDatagramCountBefore=" + this.getSendFlowDatagramCountBefore() + ", sendConfigFileCountBefore=" + this.getSendConfigFileCountBefore() + ", sendDeviceConfigResultCountBefore=" + this.getSendDeviceConfigResultCountBefore() + ")";
    }
}
