/*
 * Declares read-only lookups of NicVendorMapping records: one by oui, all of them through the
 * no-argument overload, or one by company name.
 */
package com.drarano.dview8.database.repository.sflow;

import com.drarano.dview8.common.model.sflow.NicVendorMapping;

import java.util.List;

/**
 * Storage of NicVendorMapping documents.
 */
public interface NicVendorMappingPersistence {

	NicVendorMapping queryNicVendorMapping(String oui);

	List<NicVendorMapping> queryNicVendorMapping();

	NicVendorMapping queryByCompanyName(String companyName);
}
