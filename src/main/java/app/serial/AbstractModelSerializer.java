/*
 * Kryo serializer base that puts an int model id in front of each object. write takes that id from
 * SerializableModel and then calls writeModel. read reads the int first and passes it to readModel
 * along with the input.
 */
package app.serial;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public abstract class AbstractModelSerializer <T> extends Serializer <T> {

    public abstract T readModel(Kryo kryo, Input input, Class<T> type, int modelId);

    public abstract void writeModel(Kryo kryo, Output output, T object);

    @Override
    public T read(Kryo kryo, Input input, Class<T> type) {
        return this.readModel(kryo, input, type,input.readInt());
    }

    @Override
    public void write(Kryo kryo, Output output, T object) {
        // Objects that do not implement SerializableModel are rejected before anything is written,
        // so the stream never holds an object without its id.
        if (! (object instanceof SerializableModel))
            throw new RuntimeException(object.getClass().getSimpleName() + " must implement SerializableModel in order to be serialized.");
        output.writeInt(((SerializableModel) object).getModelId());
        this.writeModel(kryo, output, object);
    }

}
