/*
 * Builds charging jobs from tasks and hands them to one of two Spring thread pools. North jobs
 * carry credit or account-credit data and go to the cs_north executor; south jobs carry no content
 * and go to cs_south. Before submission, each job gets its task, its content and the two shared
 * task database services through setters, because after running it updates the task record and the
 * failure store. North methods reject empty input by logging and returning without submitting,
 * while south methods submit without any check. Submission returns at once and the job runs later
 * on a pool thread.
 */
package com.drarano.dview8.coreserver.service.settings.credit.impl;

import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.service.settings.credit.CoreServerCreditService;
import com.drarano.dview8.coreserver.service.settings.credit.job.AccountCreditAddNorthJob;
import com.drarano.dview8.coreserver.service.settings.credit.job.CreditAddNorthJob;
import com.drarano.dview8.coreserver.service.settings.credit.job.CreditAddSouthJob;
import com.drarano.dview8.coreserver.service.settings.credit.job.CreditRemoveNorthJob;
import com.drarano.dview8.coreserver.service.settings.credit.job.CreditRemoveSouthJob;
import com.drarano.dview8.coreserver.service.settings.credit.job.CreditUpdateNorthJob;
import com.drarano.dview8.database.service.task.FailureTaskDBService;
import com.drarano.dview8.database.service.task.TaskDBService;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * 功 能：充电模块业务服务.
 * 
 */
@Service
public class CoreServerCreditServiceImpl implements CoreServerCreditService {
    
    private static final Logger logger = LoggerFactory.getLogger(CoreServerCreditServiceImpl.class);
    
    /**
     * Pool for north jobs; the bean name cs_north selects which executor is injected here.
     */
    @Resource(name="cs_north")
    private ThreadPoolTaskExecutor northExecutor;
    
    /**
     * Runs south jobs on a pool apart from northExecutor, so they never share its queue or
     * threads.
     */
    @Resource(name="cs_south")
    private ThreadPoolTaskExecutor southExecutor;
    
    @Autowired
    private TaskDBService taskDBService;
    
    @Autowired
    private FailureTaskDBService failureTaskDBService;

	/**
     * 功 能：创建充电方案数据的添加任务.
     * 参 数：@param creditList
     * 参 数：@param task
     *
     */
	
	
	@Override
    public void addCreditNorthJob(List<Credit> creditList, Task task) {
	    // A list that Utils.isEmpty rejects ends the call after an error log naming the task id
	    // and type; no job is created and the task record is left as it was.
	    if (Utils.isEmpty(creditList)) {
	        logger.error("No credit is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
	        return;
	    }
        CreditAddNorthJob job = new CreditAddNorthJob();
        job.setJob(task);
        job.setJobContent(creditList);
        
        // Both database services must be set before submit, since the job's postHandle uses them
        // to update the task row and to record failures.
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(job);
    }

	/**
     * 功 能：创建充电方案数据的删除任务.
     * 参 数：@param creditList
     * 参 数：@param task
     *
     */
	
	
	@Override
    public void removeCreditNorthJob(List<Credit> creditList, Task task) {
        // Same guard as in addCreditNorthJob: an empty list is logged and nothing is submitted.
        if (Utils.isEmpty(creditList)) {
	        logger.error("No credit is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }
        CreditRemoveNorthJob job = new CreditRemoveNorthJob();
        job.setJob(task);
        job.setJobContent(creditList);
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(job);
    }

	/**
     * 功 能：创建添加充电板南向任务.
     * 参 数：@param task
     *
     */
	@Override
    public void addCreditSouthJob(Task task) {
        CreditAddSouthJob job = new CreditAddSouthJob();
        job.setJob(task);
        // South jobs are typed with Void content, so null is the only value that can be passed.
        job.setJobContent(null);
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(job);
    }

	/**
     * 功 能：创建删除充电板南向任务.
     * 参 数：@param task
     *
     */
	@Override
    public void removeCreditSouthJob(Task task) {
        CreditRemoveSouthJob job = new CreditRemoveSouthJob();
        job.setJob(task);
        job.setJobContent(null);
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(job);
        
    }

    /**
     * 功 能：创建充电方案数据的更新任务.
     */
	@Override
    public void updateCreditNorthJob(Credit credit, Task task) {
        
        // A null credit is logged with the task id and type, and no update job is submitted.
        if (credit == null) {
            logger.error("No credit is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }
        
        CreditUpdateNorthJob job = new CreditUpdateNorthJob();
        job.setJob(task);
        job.setJobContent(credit);
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        // The single Credit is the job content here, whereas the add and remove methods pass a
        // list.
        northExecutor.submit(job);
        
    }

    /**
     * 功 能：创建更新充电板南向任务.
     */
	@Override
    public void updateCreditSouthJob(List<Credit> creditList, Task task) {
        CreditAddSouthJob job = new CreditAddSouthJob();
        
        job.setJob(task);
        job.setJobContent(null);
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        southExecutor.submit(job);
        
    }

    /**
     * 功 能：创建添加账户充电数据的北向任务.
     * 参 数：@param accountCredits
     * 参 数：@param task
     *
     */
    @Override
    public void addAccountCreditNorthJob(List<AccountCreditEx> accountCredits, Task task) {
        // Account credits get their own error text but follow the same empty-list rule as the
        // credit methods.
        if (Utils.isEmpty(accountCredits)) {
            logger.error("No account credit is include in the job(id:{}, type:{})", task.getTaskId(), task.getTaskType());
            return;
        }
        AccountCreditAddNorthJob job = new AccountCreditAddNorthJob();
        job.setJob(task);
        job.setJobContent(accountCredits);
        job.setDataServerTaskService(taskDBService);
        job.setFailureTaskDBService(failureTaskDBService);
        northExecutor.submit(job);
    }
}
