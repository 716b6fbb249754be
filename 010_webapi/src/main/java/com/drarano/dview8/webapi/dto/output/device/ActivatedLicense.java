/*
 * Lombok-built holder pairing a list of activated license records with a license count.
 */
package com.drarano.dview8.webapi.dto.output.device;

import com.drarano.dview8.common.model.monitor.SwDlmsActLicense;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ActivatedLicense {
	
private List<SwDlmsActLicense> activatedLicenses;

/**
 * Primitive, so the no-args constructor leaves it at 0.
 */
private int totalLicense;

}
