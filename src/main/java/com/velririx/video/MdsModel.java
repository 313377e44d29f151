package com.velririx.video;

/**
 * A parsed answer of the media delivery service.
 */
public interface MdsModel {
}
