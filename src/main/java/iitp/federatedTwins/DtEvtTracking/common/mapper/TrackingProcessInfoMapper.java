/*
 * Stores, lists and updates tracking process rows; listing and updating take a parameter map, so
 * an update is not tied to one row object.
 */
package iitp.federatedTwins.DtEvtTracking.common.mapper;

import iitp.federatedTwins.DtEvtTracking.common.dto.TrackingProcessInfo;

import java.util.List;
import java.util.Map;

public interface TrackingProcessInfoMapper {

	public int insertTrackingProcess(TrackingProcessInfo info);

	public List<TrackingProcessInfo> getTrackingProcessList(Map<String, Object> param);

	public int updateTrackingProcessByParam(Map<String, Object> param);
}
