/*
 * Empty serializable base type with no fields or methods of its own.
 */
package com.evreren.common.base;

import java.io.Serializable;

public class BaseSC implements Serializable {


}
