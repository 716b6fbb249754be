/*
 * Holds one set of radio counters for a managed access point, mapped by Spring Data MongoDB to the
 * DView8_ManagedAP_Radio_Statistics collection. Lombok generates the getters, setters, equals,
 * hashCode, toString and the no-argument constructor that the mapper can use when reading rows
 * back. The explicit constructor copies every value into its field, so a full record can be built
 * in one call.
 */
package com.drarano.dview8.common.model.monitor;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Managed AP Radio Statistics
 */

@Document(collection = "DView8_ManagedAP_Radio_Statistics")
@Data
@NoArgsConstructor
public class ManagedAPRadioStatistics {
	/**
	 * The row id; a null id makes insert generate a UUID, while a set id is used as the row id.
	 */
	@Id
	private String id;
	/**
	 * The switch and AP identifiers are marked for single-field MongoDB indexes, which supports
	 * lookups of statistics by switch or by AP.
	 */
	@Indexed
	private String switchId;
	@Indexed
	private String apId;
	private String apMac;
	private String radioInterface;

	/**
	 * These counters are long values, so they are stored as 64-bit integers and stay exact at any
	 * size.
	 */
	private long rtsSuccess;
	private long ackFailure;
	private long multipleRetry;
	private long rtsFailure;
	private long fcsError;
	private long wepUndecryptable;

	/**
	 * These counters are doubles, stored as BSON doubles, so whole numbers above 2^53 (about
	 * 9.0e15) lose exactness.
	 */
	private double wlanPktsRecvd;
	private double wlanBytesRecvd;
	private double wlanPktsTransmitted;
	private double wlanBytesTransmitted;
	private double txFragmentCount;
	private double mcastTxFrameCount;
	private double failedCount;
	private double retryCount;
	private double frameDuplicateCount;
	private double recvdFragmentCount;
	private double mcastRecvdFrameCount;
	private double txFrameCount;
	private double wlanPktsRecvDropped;
	private double wlanBytesRecvDropped;
	private double wlanPktsTransmitDropped;
	private double wlanBytesTransmitDropped;

	/**
	 * The constructor sets the Date and the long timestamp separately and does not check that they
	 * describe the same moment.
	 */
	private Date createTime;
	private long createTimestamp;

	/**
	 * Its parameters follow the field order, with long runs of the same type, so two swapped
	 * arguments still compile and only store the wrong counters.
	 */
	public ManagedAPRadioStatistics(final String id,
									final String switchId,
									final String apId,
									final String apMac,
									final String radioInterface,
									final long rtsSuccess,
									final long ackFailure,
									final long multipleRetry,
									final long rtsFailure,
									final long fcsError,
									final long wepUndecryptable,
									final double wlanPktsRecvd,
									final double wlanBytesRecvd,
									final double wlanPktsTransmitted,
									final double wlanBytesTransmitted,
									final double txFragmentCount,
									final double mcastTxFrameCount,
									final double failedCount,
									final double retryCount,
									final double frameDuplicateCount,
									final double recvdFragmentCount,
									final double mcastRecvdFrameCount,
									final double txFrameCount,
									final double wlanPktsRecvDropped,
									final double wlanBytesRecvDropped,
									final double wlanPktsTransmitDropped,
									final double wlanBytesTransmitDropped,
									final Date createTime,
									final long createTimestamp) {
		this.id = id;
		this.switchId = switchId;
		this.apId = apId;
		this.apMac = apMac;
		this.radioInterface = radioInterface;
		this.rtsSuccess = rtsSuccess;
		this.ackFailure = ackFailure;
		this.multipleRetry = multipleRetry;
		this.rtsFailure = rtsFailure;
		this.fcsError = fcsError;
		this.wepUndecryptable = wepUndecryptable;
		this.wlanPktsRecvd = wlanPktsRecvd;
		this.wlanBytesRecvd = wlanBytesRecvd;
		this.wlanPktsTransmitted = wlanPktsTransmitted;
		this.wlanBytesTransmitted = wlanBytesTransmitted;
		this.txFragmentCount = txFragmentCount;
		this.mcastTxFrameCount = mcastTxFrameCount;
		this.failedCount = failedCount;
		this.retryCount = retryCount;
		this.frameDuplicateCount = frameDuplicateCount;
		this.recvdFragmentCount = recvdFragmentCount;
		this.mcastRecvdFrameCount = mcastRecvdFrameCount;
		this.txFrameCount = txFrameCount;
		this.wlanPktsRecvDropped = wlanPktsRecvDropped;
		this.wlanBytesRecvDropped = wlanBytesRecvDropped;
		this.wlanPktsTransmitDropped = wlanPktsTransmitDropped;
		this.wlanBytesTransmitDropped = wlanBytesTransmitDropped;
		this.createTime = createTime;
		this.createTimestamp = createTimestamp;
	}

}
