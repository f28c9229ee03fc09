/*
 * Makes Spring's bean utilities reachable under this package; adds no methods.
 */
package com.yn.supplier.infrastructure.util;

public abstract class BeanUtils extends org.springframework.beans.BeanUtils {
}
