/*
 * Plain mutable holder for the descriptive data of one measurement report: customer and building
 * details, inspector details, and measurement metadata such as name, position, timing, language
 * and report number. Each field is set and read only through its own setter and getter, with no
 * validation, conversion or link between fields.
 */
package com.dalsatia.radon.dalsatia.classes.dataset;

public class DataSetParams {
	// The customer information.
	private String customerName = "";
	/**
	 * Every String field starts as an empty string, so getters never return null unless a setter
	 * was handed null, which is stored as is.
	 */
	private String customerAddress = "";
	private String customerZipCode = "";
	private String customerZipPlace = "";
	/**
	 * customerZipAll is independent of customerZipCode and customerZipPlace; setting those two
	 * does not update it, so callers must fill each of them themselves.
	 */
	private String customerZipAll = "";
	private String customerCounty = "";
	private String customerRegion = "";
	private String customerCity = "";
	private String customerCountry = "";
	private String customerState = "";
	private String customerEmail = "";
	private String customerPhone = "";
	private String customerCellPhone = "";
	/**
	 * The building and room fields are free text; no set of allowed values is checked here.
	 */
	private String buildingType = "";
	private String buildingYear = "";
	private String roomType = "";
	private String floor = "";
	private String ground = "";
	private String ventilation = "";

	// The inspector information.
	private String inspectorName = "";
	/**
	 * The inspector block mirrors the customer contact fields one for one, while inspectorCompany
	 * is kept further down with the measurement fields.
	 */
	private String inspectorAddress = "";
	private String inspectorZipCode = "";
	private String inspectorZipPlace = "";
	private String inspectorZipAll = "";
	private String inspectorCounty = "";
	private String inspectorRegion = "";
	private String inspectorCity = "";
	private String inspectorCountry = "";
	private String inspectorEmail = "";
	private String inspectorPhone = "";
	private String inspectorCellPhone = "";
	private String inspectorState = "";

	// The measurement information.
	private String dataSetName = "";
	/**
	 * gpsPosition and latLon are separate strings; neither setter touches the other, so nothing
	 * here keeps them consistent.
	 */
	private String gpsPosition = "";
	private String latLon = "";
	/**
	 * delayHours and timeHours start at 0 and accept any int, including negative values, since
	 * their setters store the argument unchanged.
	 */
	private int delayHours = 0;
	private int timeHours = 0;
	/**
	 * This language is separate from the language field of UserProfile; nothing in this class
	 * copies between them.
	 */
	private String language = "";
	private String comment = "";

	private String inspectorCompany = "";
	/**
	 * tamperingDetected is only a stored flag: it stays false until setTamperingDetected is called
	 * and is not derived from any sample data in this class.
	 */
	private boolean tamperingDetected = false;
	private String reportNumber = "";
	/**
	 * instrumentSerialNumber is kept as text, whereas MeasurementData holds the device serial
	 * number as a long; no conversion happens here.
	 */
	private String instrumentSerialNumber = "";

	
	// Default constructor
	public DataSetParams() { }
	
	public String getDataSetName() {return dataSetName; }

	/**
	 * No trimming, length limit or uniqueness check is applied to the name.
	 */
	public void setDataSetName(String name) {
		dataSetName = name;
	}
	
	public String getGpsPosition() {
		return gpsPosition;
	}

	/**
	 * The coordinates arrive as one preformatted string and are not parsed or checked.
	 */
	public void setGpsPosition(String coords) {
		gpsPosition = coords;
	}

	public String getLatLon() {
		return latLon;
	}

	public void setLatLon(String latLon) {
		this.latLon = latLon;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String custName) {
		customerName = custName;
	}
	
	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String custAddr) {
		customerAddress = custAddr;
	}
	
	public String getCustomerZipCode() {
		return customerZipCode;
	}

	public void setCustomerZipCode(String custZipCode) {
		customerZipCode = custZipCode;
	}
	
	public String getCustomerZipPlace() {
		return customerZipPlace;
	}

	public void setCustomerZipPlace(String custZipPlace) {
		customerZipPlace = custZipPlace;
	}
	
	public String getCustomerZipAll() {
		return customerZipAll;
	}

	/**
	 * The combined value is stored as given; it is not split into code and place.
	 */
	public void setCustomerZipAll(String custZipAll) {
		customerZipAll = custZipAll;
	}
	
	public String getCustomerCounty() {
		return customerCounty;
	}

	public void setCustomerCounty(String custCounty) {
		customerCounty = custCounty;
	}
	
	public String getCustomerRegion() {
		return customerRegion;
	}

	public void setCustomerRegion(String custRegion) {
		customerRegion = custRegion;
	}
	
	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String custCity) {
		customerCity = custCity;
	}
	
	public String getCustomerCountry() {
		return customerCountry;
	}

	public void setCustomerCountry(String custCountry) {
		customerCountry = custCountry;
	}
	
	public String getCustomerState() {
		return customerState;
	}

	public void setCustomerState(String custState) {
		customerState = custState;
	}
	
	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String custEmail) {
		customerEmail = custEmail;
	}
	
	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String custPhone) {
		customerPhone = custPhone;
	}
	
	public String getCustomerCellPhone() {
		return customerCellPhone;
	}

	public void setCustomerCellPhone(String custCellPhone) {
		customerCellPhone = custCellPhone;
	}
	
	public String getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
	}
	
	public String getBuildingYear() {
		return buildingYear;
	}

	public void setBuildingYear(String buildingYear) {
		this.buildingYear = buildingYear;
	}
	
	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String rmType) {
		roomType = rmType;
	}
	
	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}
	
	public String getGround() {
		return ground;
	}

	public void setGround(String grType) {
		ground = grType;
	}
	
	public String getVentilation() {
		return ventilation;
	}

	public void setVentilation(String ventIn) {
		ventilation = ventIn;
	}
	
	public String getInspectorName() {
		return inspectorName;
	}

	public void setInspectorName(String inspName) {
		inspectorName = inspName;
	}
	
	public String getInspectorAddress() {
		return inspectorAddress;
	}

	public void setInspectorAddress(String inspAddress) {
		inspectorAddress = inspAddress;
	}
	
	public String getInspectorZipCode() {
		return inspectorZipCode;
	}

	public void setInspectorZipCode(String inspZipCode) {
		inspectorZipCode = inspZipCode;
	}
	
	public String getInspectorZipPlace() {
		return inspectorZipPlace;
	}

	public void setInspectorZipPlace(String inspZipPlace) {
		inspectorZipPlace = inspZipPlace;
	}
	
	public String getInspectorZipAll() {
		return inspectorZipAll;
	}

	public void setInspectorZipAll(String inspZipAll) {
		inspectorZipAll = inspZipAll;
	}
	
	public String getInspectorCounty() {
		return inspectorCounty;
	}

	public void setInspectorCounty(String inspCounty) {
		inspectorCounty = inspCounty;
	}
	
	public String getInspectorRegion() {
		return inspectorRegion;
	}

	public void setInspectorRegion(String inspRegion) {
		inspectorRegion = inspRegion;
	}
	
	public String getInspectorCity() {
		return inspectorCity;
	}

	public void setInspectorCity(String inspCity) {
		inspectorCity = inspCity;
	}
	
	public String getInspectorCountry() {
		return inspectorCountry;
	}

	public void setInspectorCountry(String inspCountry) {
		inspectorCountry = inspCountry;
	}
	
	public String getInspectorEmail() {
		return inspectorEmail;
	}

	public void setInspectorEmail(String inspEmail) {
		inspectorEmail = inspEmail;
	}
	
	public String getInspectorPhone() {
		return inspectorPhone;
	}

	public void setInspectorPhone(String inspPhone) {
		inspectorPhone = inspPhone;
	}
	
	public String getInspectorCellPhone() {
		return inspectorCellPhone;
	}

	public void setInspectorCellPhone(String inspCellPhone) {
		inspectorCellPhone = inspCellPhone;
	}
	
	public String getInspectorState() {
		return inspectorState;
	}

	public void setInspectorState(String inspState) {
		inspectorState = inspState;
	}
	
	public int getDelayHours() {
		return delayHours;
	}

	public void setDelayHours(int hours) {
		delayHours = hours;
	}
	
	public int getTimeHours() {
		return timeHours;
	}

	public void setTimeHours(int hours) {
		timeHours = hours;
	}
	
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String lang) {
		language = lang;
	}
	
	public String getComment() {
		return comment;
	}

	public void setComment(String cmt) {
		comment = cmt;
	}
	
	public String getInspectorCompany() {
		return inspectorCompany;
	}

	public void setInspectorCompany(String insCompany) {
		inspectorCompany = insCompany;
	}
	
	public boolean isTamperingDetected() {
		return tamperingDetected;
	}

	/**
	 * Passing false clears a flag set earlier; the last call wins.
	 */
	public void setTamperingDetected(boolean tampering) {
		tamperingDetected = tampering;
	}
	
	public String getReportNumber() {
		return reportNumber;
	}

	/**
	 * The report number is free text, so leading zeros and letters are kept as given.
	 */
	public void setReportNumber(String repNumber) {
		reportNumber = repNumber;
	}
	
	public String getInstrumentSerialNumber() {
		return instrumentSerialNumber;
	}

	public void setInstrumentSerialNumber(String instNumber) {
		instrumentSerialNumber = instNumber;
	}
	
}
