/*
 * Carries one status snapshot from a tablet as a mutable bean: app and battery state, the event
 * that triggered it, location, menu and user ids, three ServerStatus values, the walker* device
 * details and Wi-Fi readings. Every field is a wrapper or reference type with a plain getter and
 * setter. Any value can therefore stay null when it was never set. Nothing is validated, derived
 * or cross-checked between fields, and callers may fill the fields in any order.
 */
package com.garbevia.bestring.models;

import com.garbevia.bestring.enums.LogType;
import com.garbevia.bestring.enums.ServerStatus;

/**
 * No constructor is declared, so a new report starts with every field null. With no equals or
 * hashCode, two reports compare by identity only.
 */
public class TabletStatusReport {
    private String appVersion;
    private Integer batchQuantity;
    /**
     * Boxed so that an unreported level stays null; no range is enforced, so any Integer is kept
     * exactly as given.
     */
    private Integer batteryLevel;
    private String email;
    private String emvStatus;
    private Integer errorCount;
    private String eventTabletMessage;
    /**
     * Kept as the raw text the caller supplies and never parsed, so a malformed timestamp is
     * stored without any error.
     */
    private String eventTabletTimestamp;
    /**
     * Null until setEventType is called; no default LogType is assigned.
     */
    private LogType eventType;
    /**
     * Latitude and longitude have separate setters, so one can be null while the other holds a
     * value, and no coordinate range is checked.
     */
    private Double gpsLatitude;
    private Double gpsLongitude;
    private String hrn;
    /**
     * The ids are Long rather than long, so null means unset, which is different from zero.
     */
    private Long menuId;
    private Long locationId;
    private Long locationGroupId;
    private String macAddress;
    /**
     * Independent of tabletOrderSendingType below; neither setter touches the other field, so the
     * two strings can disagree.
     */
    private String orderSendingType;
    /**
     * The Boolean fields here have three states: true, false and null. A direct test such as if
     * (report.getPowerConnected()) throws NullPointerException when the value is null, while
     * Boolean.TRUE.equals(report.getPowerConnected()) treats null as false.
     */
    private Boolean powerConnected;
    private Long processingTime;
    /**
     * The three server statuses are separate ServerStatus values; setting one leaves the other two
     * unchanged.
     */
    private ServerStatus serverCashlessStatus;
    private ServerStatus serverOrderHandlerStatus;
    private ServerStatus serverPOSServicesStatus;
    private String tabletGeneratedId;
    private Long tabletId;
    private String tabletOrderSendingType;
    private String uid;
    private Long uidCount;
    private Long userId;
    /**
     * The walker* fields are set one by one, and nothing ties walkerConnected to the rest. Setting
     * walkerConnected to false does not clear the serial number, versions or other walker values
     * already stored.
     */
    private Boolean walkerConnected;
    private String walkerConnectionMode;
    private String walkerFirmwareVersion;
    private Boolean walkerIsWisePOSE;
    private String walkerKSN;
    private String walkerReaderType;
    private String walkerSdkVersion;
    private String walkerSerialNumber;
    private String walkerTamperStatus;
    private String walkerTerminalSettingVersion;
    private Boolean walkerValidKey;
    /**
     * Wi-Fi values are stored as given. wifiChannel and wifiRSSI are nullable Integers with no
     * bounds check, and wifiIP and wifiBSSID are plain strings with no format check.
     */
    private String wifiBSSID;
    private Integer wifiChannel;
    private String wifiIP;
    private Integer wifiRSSI;
    private String wifiSSID;

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Setters accept null, which clears the field. This holds for every setter in the class, since
     * none of them checks its argument.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Integer getBatchQuantity() {
        return batchQuantity;
    }

    public void setBatchQuantity(Integer batchQuantity) {
        this.batchQuantity = batchQuantity;
    }

    /**
     * Unboxing the result, as in int level = report.getBatteryLevel(), throws NullPointerException
     * when no level was set.
     */
    public Integer getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(Integer errorCount) {
        this.errorCount = errorCount;
    }

    public String getEventTabletMessage() {
        return eventTabletMessage;
    }

    public void setEventTabletMessage(String eventTabletMessage) {
        this.eventTabletMessage = eventTabletMessage;
    }

    public String getEventTabletTimestamp() {
        return eventTabletTimestamp;
    }

    public void setEventTabletTimestamp(String eventTabletTimestamp) {
        this.eventTabletTimestamp = eventTabletTimestamp;
    }

    public LogType getEventType() {
        return eventType;
    }

    public void setEventType(LogType eventType) {
        this.eventType = eventType;
    }

    public Double getGpsLatitude() {
        return gpsLatitude;
    }

    public void setGpsLatitude(Double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public Double getGpsLongitude() {
        return gpsLongitude;
    }

    public void setGpsLongitude(Double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public String getHrn() {
        return hrn;
    }

    public void setHrn(String hrn) {
        this.hrn = hrn;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getLocationGroupId() {
        return locationGroupId;
    }

    public void setLocationGroupId(Long locationGroupId) {
        this.locationGroupId = locationGroupId;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public Long getProcessingTime() {
        return processingTime;
    }

    public void setProcessingTime(Long processingTime) {
        this.processingTime = processingTime;
    }

    public String getTabletGeneratedId() {
        return tabletGeneratedId;
    }

    public void setTabletGeneratedId(String tabletGeneratedId) {
        this.tabletGeneratedId = tabletGeneratedId;
    }

    public Long getTabletId() {
        return tabletId;
    }

    public void setTabletId(Long tabletId) {
        this.tabletId = tabletId;
    }

    /**
     * Accessor order differs from field order, but each getter and setter pair reads and writes
     * only its own field.
     */
    public ServerStatus getServerPOSServicesStatus() {
        return serverPOSServicesStatus;
    }

    public void setServerPOSServicesStatus(ServerStatus serverPOSServicesStatus) {
        this.serverPOSServicesStatus = serverPOSServicesStatus;
    }

    public ServerStatus getServerOrderHandlerStatus() {
        return serverOrderHandlerStatus;
    }

    public void setServerOrderHandlerStatus(ServerStatus serverOrderHandlerStatus) {
        this.serverOrderHandlerStatus = serverOrderHandlerStatus;
    }

    public ServerStatus getServerCashlessStatus() {
        return serverCashlessStatus;
    }

    public void setServerCashlessStatus(ServerStatus serverCashlessStatus) {
        this.serverCashlessStatus = serverCashlessStatus;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getUidCount() {
        return uidCount;
    }

    public void setUidCount(Long uidCount) {
        this.uidCount = uidCount;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Boolean getWalkerConnected() {
        return walkerConnected;
    }

    public void setWalkerConnected(Boolean walkerConnected) {
        this.walkerConnected = walkerConnected;
    }

    public String getWalkerFirmwareVersion() {
        return walkerFirmwareVersion;
    }

    public void setWalkerFirmwareVersion(String walkerFirmwareVersion) {
        this.walkerFirmwareVersion = walkerFirmwareVersion;
    }

    public String getWalkerKSN() {
        return walkerKSN;
    }

    public void setWalkerKSN(String walkerKSN) {
        this.walkerKSN = walkerKSN;
    }

    public String getWalkerSerialNumber() {
        return walkerSerialNumber;
    }

    public void setWalkerSerialNumber(String walkerSerialNumber) {
        this.walkerSerialNumber = walkerSerialNumber;
    }

    public String getWalkerTerminalSettingVersion() {
        return walkerTerminalSettingVersion;
    }

    public void setWalkerTerminalSettingVersion(String walkerTerminalSettingVersion) {
        this.walkerTerminalSettingVersion = walkerTerminalSettingVersion;
    }

    public String getWalkerTamperStatus() {
        return walkerTamperStatus;
    }

    public void setWalkerTamperStatus(String walkerTamperStatus) {
        this.walkerTamperStatus = walkerTamperStatus;
    }

    public Integer getWifiChannel() {
        return wifiChannel;
    }

    public void setWifiChannel(Integer wifiChannel) {
        this.wifiChannel = wifiChannel;
    }

    public String getWifiIP() {
        return wifiIP;
    }

    public void setWifiIP(String wifiIP) {
        this.wifiIP = wifiIP;
    }

    public Integer getWifiRSSI() {
        return wifiRSSI;
    }

    public void setWifiRSSI(Integer wifiRSSI) {
        this.wifiRSSI = wifiRSSI;
    }

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public String getOrderSendingType() {
        return orderSendingType;
    }

    public void setOrderSendingType(String orderSendingType) {
        this.orderSendingType = orderSendingType;
    }

    public Boolean getPowerConnected() {
        return powerConnected;
    }

    public void setPowerConnected(Boolean powerConnected) {
        this.powerConnected = powerConnected;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getWifiBSSID() {
        return wifiBSSID;
    }

    public void setWifiBSSID(String wifiBSSID) {
        this.wifiBSSID = wifiBSSID;
    }

    public String getTabletOrderSendingType() {
        return tabletOrderSendingType;
    }

    public void setTabletOrderSendingType(String tabletOrderSendingType) {
        this.tabletOrderSendingType = tabletOrderSendingType;
    }

    public String getEmvStatus() {
        return emvStatus;
    }

    public void setEmvStatus(String emvStatus) {
        this.emvStatus = emvStatus;
    }

    public String getWalkerReaderType() {
        return walkerReaderType;
    }

    public void setWalkerReaderType(String walkerReaderType) {
        this.walkerReaderType = walkerReaderType;
    }

    public Boolean getWalkerIsWisePOSE() {
        return walkerIsWisePOSE;
    }

    public void setWalkerIsWisePOSE(Boolean walkerIsWisePOSE) {
        this.walkerIsWisePOSE = walkerIsWisePOSE;
    }

    public String getWalkerSdkVersion() {
        return walkerSdkVersion;
    }

    public void setWalkerSdkVersion(String walkerSdkVersion) {
        this.walkerSdkVersion = walkerSdkVersion;
    }

    public String getWalkerConnectionMode() {
        return walkerConnectionMode;
    }

    public void setWalkerConnectionMode(String walkerConnectionMode) {
        this.walkerConnectionMode = walkerConnectionMode;
    }

    public Boolean getWalkerValidKey() {
        return walkerValidKey;
    }

    public void setWalkerValidKey(Boolean walkerValidKey) {
        this.walkerValidKey = walkerValidKey;
    }
}
