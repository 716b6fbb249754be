/*
 * Accepts a file-save request and returns success at once, without reading the DviewFile input or
 * calling any service or output provider.
 */
package com.drarano.dview8.probe.api.task.tftp;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.maintenance.DviewFile;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.task.ProbeApiTask;

/**
 * 保存文件任务（探针端不做处理，直接返回成功）
 */
public class SaveFileApiTask extends ProbeApiTask<DviewFile, Void, Task> {

    @Override
    public Result<Void> call() {
        return Utils.success(null);
    }

}
