/*
 * Changes the description of every process definition sharing a key. It first writes the new text
 * through DbSession by key. It then queries the repository for the definitions with that key and
 * sets the same text on each returned object, so definitions already held in memory show the
 * change.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.ProcessDefinition;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.query.ProcessDefinitionQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;

import java.util.List;

/**
 * Implements Command directly rather than AbstractCommand, so it has no showParameter override.
 */
public class UpdateProcessDescriptionCmd implements Command<Void> {
  private static final Log log = Log.getLog(UpdateProcessDescriptionCmd.class.getName());
  private static final long serialVersionUID = 1L;
  
  private String processKey;
  private String description;

  public UpdateProcessDescriptionCmd(String processKey, String description){
    this.processKey = processKey;
    this.description = description;
  }
  
  @Override
  public Void execute(Environment environment) throws Exception {
    DbSession dbSession = environment.get(DbSession.class);
    dbSession.updateDescriptionByKey(processKey, description);
    
    //update the description of the cached definitions
    RepositorySession rSession = environment.get(RepositorySession.class);
    ProcessDefinitionQueryImpl query = rSession.createProcessDefinitionQuery();
    List<ProcessDefinition> list = query.processDefinitionKey(processKey).list();
    for(ProcessDefinition pd : list){
      ((ProcessDefinitionImpl) pd).setDescription(description);
    }
    
    return null;
  }

}
