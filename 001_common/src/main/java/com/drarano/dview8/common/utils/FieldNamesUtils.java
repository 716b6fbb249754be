/*
 * Reflection helpers that resolve a persisted class's table name and its primary-key field name.
 * getTableName loads a class by its name and takes the @Database tableName when that annotation is
 * present, otherwise the Spring Data @Document collection. getPKColumnName scans declared fields
 * for Spring Data's @Id.
 */
package com.drarano.dview8.common.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.util.ClassUtils;

public class FieldNamesUtils {

	private static final Logger log = LoggerFactory.getLogger(FieldNamesUtils.class);

	public static String getTableName(String clazz) {
		Class<?> type = null;
		// Stays empty when the class cannot be loaded, because the exception is only logged, so
		// callers get an empty string instead of an exception.
		String tableName = "";
		try {
			type = ClassUtils.forName(clazz, ClassUtils.getDefaultClassLoader());
			Database db = type.getAnnotation(Database.class);
			// entities carry Spring Data's @Document(collection = ...) when they have no @Database
			tableName = db != null ? db.tableName() : AnnotatedElementUtils.findMergedAnnotation(type, Document.class).collection();
		} catch (ClassNotFoundException e) {

			log.error(String.format("[%s]FieldNamesUtils ,can not found tableName.", clazz));
		}

		return tableName;
	}

	// Walks up the class hierarchy looking for the first field annotated with @Id.
	public static String getPKColumnName(Class<?> classzz) {
		String idName = "";
		do {
			Field[] fields = classzz.getDeclaredFields();
			for (Field field : fields) {
				Annotation[] annotations = field.getDeclaredAnnotations();
				for (Annotation annotation : annotations) {
					if (annotation.annotationType().getName() == Id.class.getName()) {
						idName = field.getName();
						return idName;
					}
				}
			}
			// Object's superclass is null, which ends the loop, so an empty string is returned
			// when no class in the chain declares @Id.
			classzz = classzz.getSuperclass();
		} while (idName == "" && classzz != null);
		return idName;
	}

}
