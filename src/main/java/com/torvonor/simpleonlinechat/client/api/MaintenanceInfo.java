/*
 * Maintenance status: a reason, the start and end both as text and as numbers, and a duration in
 * minutes.
 */
package com.torvonor.simpleonlinechat.client.api;

import com.google.gson.annotations.SerializedName;

public class MaintenanceInfo {
    public boolean success;
    public boolean maintenance;
    public String reason;
    /**
     * The Gson SerializedName annotations map these fields to snake_case keys.
     */
    @SerializedName("starts_at")
    public String startsAt;
    @SerializedName("ends_at")
    public String endsAt;
    @SerializedName("starts_timestamp")
    public long startsTimestamp;
    @SerializedName("ends_timestamp")
    public long endsTimestamp;
    @SerializedName("duration_minutes")
    public long durationMinutes;
}
