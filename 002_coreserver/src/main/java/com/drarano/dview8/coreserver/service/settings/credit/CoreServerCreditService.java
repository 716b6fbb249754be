package com.drarano.dview8.coreserver.service.settings.credit;

import com.drarano.dview8.common.model.credit.AccountCreditEx;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.task.Task;

import java.util.List;

/**
 * North methods receive the credit payload together with the task. South methods receive only the
 * task and must work from it alone.
 */
public interface CoreServerCreditService
{
	/**
	 * 添加信用请求
	 * 
	 * @param credits
	 *            信用列表
	 * @param job
	 *            任务
	 */
	public void addCreditNorthJob(List<Credit> credits, Task job);

	/**
	 * 删除信用请求
	 * 
	 * @param credits
	 *            信用列表
	 * @param task
	 *            任务
	 */
	public void removeCreditNorthJob(List<Credit> credits, Task task);

	/**
	 * 添加信用请求
	 * 
	 * @param task
	 *            任务
	 */
	public void addCreditSouthJob(Task task);

	/**
	 * 删除信用请求
	 * 
	 * @param task
	 *            任务
	 */
	public void removeCreditSouthJob(Task task);

	/**
	 * 信用更新请求
	 * 
	 * @param credit
	 *            信用
	 * @param job
	 *            任务
	 */
	public void updateCreditNorthJob(Credit credit, Task job);

	/**
	 * 信用更新请求
	 * 
	 * @param credits
	 *            信用
	 * @param task
	 *            任务
	 */
	public void updateCreditSouthJob(List<Credit> credits, Task task);

	/**
	 * 账目信用增加请求
	 * 
	 * @param accountCreditExs
	 *            账目信用
	 * @param task
	 *            任务
	 */
	public void addAccountCreditNorthJob(List<AccountCreditEx> accountCreditExs, Task task);

}
