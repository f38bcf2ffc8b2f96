/*
 * Carries the analytics collector settings exactly as received, each one a string, so whoever
 * reads a numeric or on/off setting must parse it and handle null or malformed text.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;

/**
 * Settings of the analytics collector, as the server hands them out (all as text).
 */
public class CMAnalyticsConfig implements IJsonModel {

	/**
	 * The mapper fills fields by name where no alias is given, so these names must stay as they
	 * are.
	 */
	public String wt_dc_app_category;
	public String wt_dc_app_publisher;
	public String wt_dc_battery_min_charge_percent;
	public String wt_dc_dcsid;
	public String wt_dc_debug;
	public String wt_dc_enabled;
	public String wt_dc_event_table_size_maximum;
	public String wt_dc_max_session_millis;
	public String wt_dc_session_timeout_millis;
	public String wt_dc_timezone;
	public String wt_dc_collection_url_base;
	public String wt_dc_send_interval_millis;
	public String wt_dc_event_send_maximum;
	public String wt_dc_rcs_enabled;
	public String wt_dc_rcs_url_base;
	public String wt_dc_http_connect_timeout_millis;
	public String wt_dc_auto_send_threshold_percent;
	public String wt_dc_max_events_per_request;
	public String wt_dc_report_location_enabled;
}
