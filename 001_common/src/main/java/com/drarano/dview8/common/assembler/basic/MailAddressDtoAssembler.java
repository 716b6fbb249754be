/*
 * Converts mail-address records between model and DTO. On the way to the DTO, the create and
 * update Date fields are also turned into epoch-millisecond numbers. The way back uses only the
 * Date fields and ignores those numbers.
 */
package com.drarano.dview8.common.assembler.basic;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.basic.MailAddressDTO;
import com.drarano.dview8.common.model.basic.MailAddress;

public class MailAddressDtoAssembler extends DViewDtoAssembler<MailAddressDTO, MailAddress>{

	@Override
	public MailAddressDTO toDto(MailAddress mailAddress) {
		
		MailAddressDTO mailDto = new MailAddressDTO ();
		mailDto.setMailId(mailAddress.getMailId());
		mailDto.setAddress(mailAddress.getAddress());
		mailDto.setCreateTime(mailAddress.getCreateTime());
		// A timestamp is derived only when its Date is non-null, so a record without a create time
		// leaves createTimeTimestamp unset instead of throwing. A create time one second after the
		// epoch gives 1000.
		if(mailAddress.getCreateTime() !=null)
		{
			mailDto.setCreateTimeTimestamp(mailAddress.getCreateTime().getTime());
		}
		 mailDto.setUpdateTime(mailAddress.getUpdateTime());
		 if(mailAddress.getUpdateTime() != null)
			{
				mailDto.setUpdateTimeTimestamp(mailAddress.getUpdateTime().getTime());
			}
		return mailDto;
	}

	@Override
	public MailAddress toModel(MailAddressDTO mailAddressDTO) {
		
		MailAddress mailAddress = new MailAddress();
		mailAddress.setMailId(mailAddressDTO.getMailId());
		mailAddress.setAddress(mailAddressDTO.getAddress());
		mailAddress.setCreateTime(mailAddressDTO.getCreateTime());
		mailAddress.setUpdateTime(mailAddressDTO.getUpdateTime());
		
		return mailAddress;
	}

}
