package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.activity.ExternalActivityBehaviour;

/**
 * 可用于外部触发 如流程服务
 */
public abstract class WfdlExternalActivity extends WfdlActivity implements ExternalActivityBehaviour {

}
