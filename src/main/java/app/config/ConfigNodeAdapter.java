package app.config;

import g.h.a.a_2;

import java.util.ArrayList;
import java.util.List;

public class ConfigNodeAdapter implements ConfigNode {
    public final a_2 delegate;

    public ConfigNodeAdapter(a_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<String> getStringList(String key) {
        return delegate.a(key);
    }

    @Override
    public boolean getBoolean2(String key) {
        return delegate.b(key);
    }

    @Override
    public String getString2(String key) {
        return delegate.c(key);
    }

    @Override
    public int getInt(String key) {
        return delegate.d(key);
    }

    @Override
    public long getLong(String key) {
        return delegate.e(key);
    }

    @Override
    public ConfigNode merge(ConfigNode node) {
        // Other ConfigNode implementations fail this cast with a ClassCastException.
        final ConfigNodeAdapter adapter = (ConfigNodeAdapter) node;
        a_2 merge = delegate.f(adapter.delegate);
        return new ConfigNodeAdapter(merge);
    }

    @Override
    public boolean hasKey(String key) {
        return delegate.o(key);
    }

    @Override
    public List<? extends ConfigNode> getNodeList(String key) {
        // Each element is wrapped in a new adapter; an empty list yields an empty list.
        final List<? extends a_2> h = delegate.h(key);
        final List<ConfigNodeAdapter> adapters = new ArrayList<ConfigNodeAdapter>();
        for (a_2 jsonValue : h) {
            adapters.add(new ConfigNodeAdapter(jsonValue));
        }
        return adapters;
    }

    @Override
    public ConfigNode getNode(String key) {
        // Wrapped without a check, so a null from r becomes an adapter around null.
        final a_2 value = delegate.r(key);
        return new ConfigNodeAdapter(value);
    }
}
