package com.drarano.dview8.common.model.netflow;

import com.drarano.dview8.common.utils.NetflowUtils;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A NetFlow v9 template: for each field type the offset and length of the field within one data
 * record, as announced in a template flowset.
 */
@Data
@NoArgsConstructor
public class Template {
    private int templateId;
    private int fieldCount;
    /**
     * Length in bytes of one data record, the sum of all field lengths.
     */
    private int recordLength;
    /**
     * Defaults to 1; the constructor never sets it.
     */
    private long samplingRate = 1;
    private Map<Integer, Integer> typeOffsets = new HashMap<>();
    private Map<Integer, Integer> typeLens = new HashMap<>();

    /**
     * Reads one template record starting at offset: template id (2 bytes), field count (2 bytes),
     * then per field its type (2 bytes) and length (2 bytes).
     */
    public Template(final byte[] buf, int offset) {
        templateId = (int) NetflowUtils.byte2long(buf, offset, 2);
        fieldCount = (int) NetflowUtils.byte2long(buf, offset + 2, 2);
        int p = offset + 4;
        int fieldOffset = 0;
        for (int i = 0; i < fieldCount; i++, p += 4) {
            int type = (int) NetflowUtils.byte2long(buf, p, 2);
            int len = (int) NetflowUtils.byte2long(buf, p + 2, 2);
            // Offsets follow field order: lengths 4, 4 and 2 start at 0, 4 and 8, giving
            // recordLength 10. A type listed twice keeps its last offset and length, but both
            // lengths still count.
            typeOffsets.put(type, fieldOffset);
            typeLens.put(type, len);
            fieldOffset += len;
        }
        recordLength = fieldOffset;
    }

    /**
     * Size in bytes of this template record within the template flowset.
     */
    public int getTemplateSize() {
        // Three fields give 4 + 3 * 4 = 16 bytes.
        return 4 + fieldCount * 4;
    }

    /**
     * Offset of the field within a data record, or -1 when the template lacks the field.
     */
    public int getTypeOffset(int type) {
        Integer offset = typeOffsets.get(type);
        return offset == null ? -1 : offset;
    }

    /**
     * Length of the field in bytes, or 0 when the template lacks the field.
     */
    public int getTypeLen(int type) {
        Integer len = typeLens.get(type);
        return len == null ? 0 : len;
    }
}
