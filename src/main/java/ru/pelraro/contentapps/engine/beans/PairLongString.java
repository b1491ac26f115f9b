package ru.pelraro.contentapps.engine.beans;

import java.io.Serializable;

/**
 * An id with a name, e.g. a tag or a related story of an article. ArticleBean stores lists of
 * these as serialized blobs, so serialVersionUID must stay fixed.
 */
public class PairLongString implements Serializable {

	private static final long serialVersionUID = 4207745187530911371L;

	private final long id;
	private final String name;

	public PairLongString(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
