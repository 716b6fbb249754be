/*
 * Pairs a cache name with a long size as a mutable value bean; equals, hashCode and toString read
 * both through the getters. Two instances are equal when their sizes match and their names are
 * either both null or equal by String.equals.
 */
package com.drarano.dview8.coreserver.model.other;

public class CacheInfo {
    private String name;
    private long size;

    // 获取 缓存名称
    public String getName() {
        return this.name;
    }

    // 大小
    public long getSize() {
        return this.size;
    }

    // 设置 缓存名称
    public void setName(String name) {
        this.name = name;
    }

    // 大小
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CacheInfo)) return false;
        CacheInfo other = (CacheInfo) o;
        if (!other.canEqual(this)) return false;
        // The primitive size is compared first; the name check after it treats two nulls as equal
        // and one null against a value as unequal.
        if (this.getSize() != other.getSize()) return false;
        Object this$name = this.getName();
        Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof CacheInfo;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        long $size = this.getSize();
        // Folds the upper 32 bits onto the lower 32 so the whole long affects the hash. For
        // example, size 5 gives 5 and result 1*59+5 = 64, then a null name adds 43, giving
        // 64*59+43 = 3819.
        result = result * PRIME + (int) ($size >>> 32 ^ $size);
        Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CacheInfo(name=" + this.getName() + ", size=" + this.getSize() + ")";
    }

    public CacheInfo() {
    }

    public CacheInfo(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
