package app.license2;

public class NoLicense implements License
{
    public NoLicense (int type)
    {
        return;
    }

    @Override
    public void release ()
    {
        return;
    }

    @Override
    public int getType ()
    {
        return 0x44;
    }

    @Override
    public boolean validate (ErrorListener listener)
    {
        // The listener still gets a message, just as real licenses report their outcome.
        listener.onError (this, "No license (type 68)", null);

        return true;
    }

    @Override
    public long getStatus ()
    {
        return -2;
    }

    @Override
    public void set (Object value)
    {
        return;
    }

    @Override
    public Object get ()
    {
        return null;
    }
}
