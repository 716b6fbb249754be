/*
 * Abstract converter between a DTO type K and a model type T, in both directions.
 */
package com.drarano.dview8.common.core.base;

public abstract class DViewDtoAssembler<K extends com.drarano.dview8.common.core.base.DViewDto,T>
{
	public abstract K toDto(T Tmodel);
	
	public abstract T toModel(K k);
}
