/*
 * Keeps SQL out of Java behind a request-table interface; the two lookups take a loosely typed map
 * of named parameters, one returning a single row and one a list.
 */
package iitp.federatedTwins.DtEvtTracking.common.mapper;

import iitp.federatedTwins.DtEvtTracking.common.dto.DataEventTrackingRequestInfo;

import java.util.List;
import java.util.Map;

public interface DataEventTrackingRequestInfoMapper {

	public int insertDataEventTrackingRequest(DataEventTrackingRequestInfo info);

	public DataEventTrackingRequestInfo getDataEventTrackingRequestInfoParam(Map<String, Object> param);

	public List<DataEventTrackingRequestInfo> getDataEventTrackingRequestList(Map<String, Object> param);

	public int updateDataEventTrackingRequest(DataEventTrackingRequestInfo info);
}
