/*
 * Stand-in for the host company's framework class app.oscache.MBaseCache, which cannot be had:
 * the dictionary cache. initCache loads the dictionary rows (the process variables that the
 * configured IVarConfigDAO beans read) through the context in SourceTemplate, grouped by name.
 */
package app.oscache;

import app.base.SourceTemplate;

import com.fenrivan.workflow.identity.dao.IVarConfigDAO;
import com.fenrivan.workflow.pvm.internal.sys.IVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBaseCache {

	private static final MBaseCache instance = new MBaseCache();
	private Map<String, List<IVar>> dictionaries = new HashMap<String, List<IVar>>();

	public static MBaseCache getCache() {
		return instance;
	}

	public synchronized void initCache() throws Exception {
		Map<String, List<IVar>> loaded = new HashMap<String, List<IVar>>();
		for (IVarConfigDAO dao : SourceTemplate.getSpringContextInstance()
				.getBeansOfType(IVarConfigDAO.class).values()) {
			for (IVar var : dao.list(null)) {
				List<IVar> rows = loaded.get(var.getApptype());
				if (rows == null) {
					rows = new ArrayList<IVar>();
					loaded.put(var.getApptype(), rows);
				}
				rows.add(var);
			}
		}
		dictionaries = loaded;
	}

	/**
	 * 取名为 name 的字典的行; 这里的字典只有一层, level 不起作用
	 */
	public synchronized Object getBeanCache(String name, int level) {
		return dictionaries.get(name);
	}
}
