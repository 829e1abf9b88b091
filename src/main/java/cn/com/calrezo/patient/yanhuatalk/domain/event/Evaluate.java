/*
 * A serializable class with no fields or methods, so only its type carries meaning.
 */
package cn.com.calrezo.patient.yanhuatalk.domain.event;

import java.io.Serializable;

public class Evaluate implements Serializable {
}
