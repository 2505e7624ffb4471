/*
 * Binds the WFDL element named by CUSTOM_TASK_NAME to a new CustomTaskActivity. The parser builds
 * the custom task definition (assignees and sign strategy) from the element within the nearest
 * enclosing scope, and that definition is attached to the activity.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.pvm.internal.model.ScopeElementImpl;
import com.fenrivan.workflow.pvm.internal.task.CustomTaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.xml.Parse;
import com.fenrivan.workflow.wfdl.internal.xml.WfdlParser;

import org.w3c.dom.Element;

public class CustomTaskBinding extends WfdlBinding {
    /**
     * Reuses the activity's constant, so the element tag matches the task name and activity type
     * used at run time.
     */
    private static final String TAG = CustomTaskActivity.CUSTOM_TASK_NAME;

    public CustomTaskBinding(){
        super(TAG);
    }

    @Override
    public Object parseWfdl(Element element, Parse parse, WfdlParser parser){
        CustomTaskActivity customTaskActivity = new CustomTaskActivity();

        // Takes the innermost ScopeElementImpl on the parse context stack as the scope of the
        // definition.
        ScopeElementImpl scopeElement = parse.contextStackFind(ScopeElementImpl.class);
        //解析自定义任务定义
        CustomTaskDefinitionImpl customTaskDefinition = parser.parseCustomTaskDefinition(element, parse, scopeElement);
        customTaskActivity.setCustomTaskDefinition(customTaskDefinition);

        return customTaskActivity;
    }
}
