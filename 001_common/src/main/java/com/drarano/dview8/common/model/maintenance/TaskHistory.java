/*
 * One dated action with a description, embedded in ConfigTask.taskHistories rather than stored
 * alone.
 */
package com.drarano.dview8.common.model.maintenance;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskHistory {

    private Date date;

    private String action;

    private String description;

}
