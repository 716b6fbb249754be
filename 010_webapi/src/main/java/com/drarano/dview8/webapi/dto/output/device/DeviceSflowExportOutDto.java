package com.drarano.dview8.webapi.dto.output.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * sFlow 장비 내보내기 DTO
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceSflowExportOutDto {
	// 상태
	private String status;
	// 알람
	private String alarm;
	// 시스템 이름
	private String system_Name;
	// IP 주소
	private String iP;
	// 네트워크 정보
	private String network;
	// MAC 주소
	private String mAC;
	// 디바이스 유형
	private String device_Category;
	// 단말 유형
	private String device_Type;
	// sFlow 버전
	private String sFlow_Version;
	// sFlow 상태
	private String sFlow_State;
	// sFlow Agent 주소
	private String sFlow_Agent_Address;
	// 장비 vendor
	private String vendor;
	// uptime(시간)
	private String upTime;
	// sites(위치)정보
	private String site_Name;
	// model(장비 모델명)
	private String model_Name;
	// cpu 사용량
	private String cPU_Utilization;
	// memory의 사용량
	private String memory_Utilization;
	// 온도 정보
	private String temperature;
	// firmware 버전
	private String fW_Version;
	// hardware 버전
	private String hardware_Version;
	// serial number 정보
	private String serial_Number;
	// 디바이스 검색(발견) 된 시간
	private String discovered_Time;

}
