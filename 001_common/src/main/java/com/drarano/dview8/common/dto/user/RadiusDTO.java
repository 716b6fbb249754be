/*
 * RADIUS settings of one organization: the BaseRadius entries under radius, with id and orgId.
 * Lombok equality compares the list element by element and the DViewDto fields.
 */
package com.drarano.dview8.common.dto.user;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.user.BaseRadius;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class RadiusDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String orgId;
    private List<BaseRadius> radius;
}
