/*
 * Caches each device template in the input and prepares its panel template slot. A null or empty
 * input is reported to the output provider and returned as INVALID_VALUE. Otherwise, each entry
 * with a device template id is stored in TemplateCache and counted in the shared SendCount. If the
 * entry names a panel template, it gets an empty PanelTemplate unless its device OID is one of the
 * listed host OIDs. When the loop ends, success is reported to the output provider.
 */
package com.drarano.dview8.probe.api.task.template;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.dto.template.DeviceTemplateDTO;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.template.DeviceTemplates;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.api.task.ProbeApiTask;
import com.drarano.dview8.probe.base.cache.TemplateCache;
import com.drarano.dview8.probe.model.monitor.SendCount;
import com.drarano.dview8.probe.utils.LogPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 添加设备模板
 */
public class AddDeviceTemplatesApiTaskPro extends ProbeApiTask<DeviceTemplates, Void, Task> {

    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(AddDeviceTemplatesApiTaskPro.class);

    /**
     * 请求结果输出提供者
     */
    private ProbeOutputProvider outputProvider;

    /**
     * 发送数量统计类
     */
    private SendCount           sendCount;

    public AddDeviceTemplatesApiTaskPro() {
    }

    /**
     * 执行
     */
    @Override
    public Result<Void> call() {
        // check input
        if (null == input || Utils.isEmpty(input.getDeviceTemplates())) {
            log.error("Add DeviceTemplates Failed, Input is empty.");
            // The output provider gets the status code of INVALID_VALUE, the same tag used for the
            // returned failure.
            outputProvider.handleFailed(DViewError.ErrorTag.INVALID_VALUE.getStatusCode(), "Input is empty", inputTask);
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Input is empty");
        }

        for (DeviceTemplateDTO item : input.getDeviceTemplates()) {
            // Entries without a device template id are skipped without logging: they are neither
            // cached nor counted. So three entries with one missing id add 2 to the receive count.
            if (Utils.isEmpty(item.getDeviceTemId())) {
                continue;
            }

            TemplateCache.cacheDeviceTemplate(item);
            sendCount.addreceiveDeviceTempalteCount(1);
            if (!Utils.isEmpty(item.getPanelTemplateId())) {
                // An empty PanelTemplate is attached whenever a panel template id is present; the
                // OID check below can take it off again.
                PanelTemplate panelHolder = new PanelTemplate();
                item.setPanelTemplate(panelHolder);

                // 主机类设备（Windows、Net-SNMP）不使用面板模板
                String soid = item.getDeviceOid();
                if ("1.3.6.1.4.1.311.1.1.3.1.1".equals(soid) || "1.3.6.1.4.1.8072.3.2.10".equals(soid)
                        || "1.3.6.1.4.1.311.1.1.3.1.2".equals(soid) || "1.3.6.1.4.1.8072.3.2.255".equals(soid)
                        || "1.3.6.1.4.1.311.1.1.3.1.3".equals(soid)) {
                    // Both the holder and the id are cleared, so for these OIDs the entry ends
                    // with no panel template at all.
                    item.setPanelTemplate(null);
                    item.setPanelTemplateId(null);
                }
            }

            // Per-template detail, including the whole entry as JSON, is logged only while the
            // LogSnmpMonitor switch is on.
            if (LogPrint.LogSnmpMonitor) {
                log.info("[CacheDeviceTemplate] soid:{},tmpId:{},template:{}", item.getDeviceOid(),
                        item.getDeviceTemId(), Utils.obj2JsonStr(item));
            }
        }

        outputProvider.handleSuccess(inputTask);
        return Utils.success(null);
    }

    /**
     * 设置请求结果输出提供者
     *
     * @param outputProvider
     */
    public void setOutputProvider(final ProbeOutputProvider outputProvider) {
        this.outputProvider = outputProvider;
    }

    /**
     * 设置发送数量统计类
     *
     * @param sendCount
     */
    public void setSendCount(final SendCount sendCount) {
        this.sendCount = sendCount;
    }

}
