/*
 * Copies bean properties by name through Spring bean wrappers. The class-based overload creates
 * the target and then delegates to the object-to-object copy.
 */
package com.garralin.framework.common.util;

import java.beans.PropertyDescriptor;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.ClassUtils;

public class BeanCopyUtil {

	/** Copies the non-null properties of source into the target properties of the same name and an assignable type. */
	public static void copyBean(Object source, Object target) {
		BeanWrapper from = new BeanWrapperImpl(source);
		BeanWrapper to = new BeanWrapperImpl(target);
		for (PropertyDescriptor pd : from.getPropertyDescriptors()) {
			String name = pd.getName();
			// Read-only target properties such as getClass's "class" fail the writable check and
			// are passed over, as are source properties without a getter.
			if (pd.getReadMethod() == null || !to.isWritableProperty(name)
					|| !ClassUtils.isAssignable(to.getPropertyType(name), pd.getPropertyType())) {
				continue;
			}
			Object value = from.getPropertyValue(name);
			// A null source value leaves the target's current value in place rather than clearing
			// it.
			if (value != null) {
				to.setPropertyValue(name, value);
			}
		}
	}

	public static <T> T copyBean(Object source, Class<T> targetClass) {
		// BeanUtils.instantiateClass uses the no-argument constructor and throws
		// BeanInstantiationException if there is none.
		T target = BeanUtils.instantiateClass(targetClass);
		copyBean(source, target);
		return target;
	}
}
