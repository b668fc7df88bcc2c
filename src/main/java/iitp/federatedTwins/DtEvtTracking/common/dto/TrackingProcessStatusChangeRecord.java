package iitp.federatedTwins.DtEvtTracking.common.dto;

import lombok.Data;

/**
 * A history row of a tracking process's status change.
 */
@Data
public class TrackingProcessStatusChangeRecord {

	private int trackingProcessId;
	private int requestTrackingId;
	private String changeStatus;
	private String statusResultMsg;
}
