/*
 * Input holder for an old and a new password string, with Lombok-generated accessors and
 * constructors.
 */
package com.drarano.dview8.webapi.dto.input.user;

import com.drarano.dview8.common.core.base.DViewDto;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserPassWordInDto extends DViewDto {
    private static final long serialVersionUID = 1L;

    /**
     * Both password fields are left out of the generated toString output, but the generated equals
     * and hashCode still compare them.
     */
    @ToString.Exclude
    private String oldPassWord;
    @ToString.Exclude
    private String newPassWord;
}
