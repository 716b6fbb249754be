/*
 * Declares one operation, with no arguments and no result, for sending a user notification.
 */
package com.drarano.dview8.coreserver.service.notification;

public interface CoreServerNotificationService {




	void sendUserNotification();


}
