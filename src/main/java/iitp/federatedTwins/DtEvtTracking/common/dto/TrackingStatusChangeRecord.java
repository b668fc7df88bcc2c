package iitp.federatedTwins.DtEvtTracking.common.dto;

import lombok.Data;

/**
 * A history row of a request's status change.
 */
@Data
public class TrackingStatusChangeRecord {

	private int requestTrackingId;
	private String changeStatus;
	private String statusResultMsg;
}
