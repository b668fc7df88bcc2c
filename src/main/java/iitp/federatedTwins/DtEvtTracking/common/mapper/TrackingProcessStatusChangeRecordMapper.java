/*
 * Appends process status history rows, taking either one typed record or a parameter map.
 */
package iitp.federatedTwins.DtEvtTracking.common.mapper;

import iitp.federatedTwins.DtEvtTracking.common.dto.TrackingProcessStatusChangeRecord;

import java.util.Map;

public interface TrackingProcessStatusChangeRecordMapper {

	public int insertProcessStatusChangeHistory(TrackingProcessStatusChangeRecord record);

	public int insertTrackingProcChangeHisMultiList(Map<String, Object> param);
}
