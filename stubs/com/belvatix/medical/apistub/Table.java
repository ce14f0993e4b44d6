// Part of the API stand-in (ApiServer): an in-memory table of rows with an auto-increment id.
package com.belvatix.medical.apistub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Table {
	private final String idKey;
	private int next = 1;
	private final Map<Integer, Row> rows = new LinkedHashMap<>();

	public Table(String idKey) {
		this.idKey = idKey;
	}

	public Row insert(Row row) {
		int id = next++;
		row.put(idKey, id);
		rows.put(id, row);
		return row;
	}

	public Row get(int id) {
		return rows.get(id);
	}

	public Row remove(int id) {
		return rows.remove(id);
	}

	public List<Row> where(Predicate<Row> p) {
		List<Row> out = new ArrayList<>();
		for (Row r : rows.values()) {
			if (p.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	public Row first(Predicate<Row> p) {
		for (Row r : rows.values()) {
			if (p.test(r)) {
				return r;
			}
		}
		return null;
	}

	public List<Row> all() {
		return new ArrayList<>(rows.values());
	}
}
