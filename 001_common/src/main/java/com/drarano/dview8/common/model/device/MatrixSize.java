/*
 * Holds a matrix's row and column counts, with Lombok generating accessors and both constructors.
 */
package com.drarano.dview8.common.model.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MatrixSize {
    private int row;//矩阵的行数
    private int col;//矩阵的列数
}
