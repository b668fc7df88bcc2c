/*
 * Appends one request status history row per call from a typed record.
 */
package iitp.federatedTwins.DtEvtTracking.common.mapper;

import iitp.federatedTwins.DtEvtTracking.common.dto.TrackingStatusChangeRecord;

public interface TrackingStatusChangeRecordMapper {

	public int insertTrackingStatusChangeHistory(TrackingStatusChangeRecord record);
}
