/*
 * Wraps an existing ExportContext so that newline, indentation, column, line-number and line-list
 * calls all act on that context's state. Only append is handled here: it writes the given string
 * straight into the caller's builder.
 */
package t3.utils.codegen.mongoshell;

import java.util.ArrayList;

import t3.utils.indent.ExportContext;

// Forwards all indentation state to another context, but appends text directly.
class DelegatingFormatter extends ExportContext {

    /**
     * The same context object the caller passed in, so indentation changes made through this
     * wrapper are also seen by anyone else holding it.
     */
    private final ExportContext delegate;

    public DelegatingFormatter(ExportContext formatter){
        delegate = formatter;
    }

    @Override
    public String newline(){
        return delegate.newline();
    }
    @Override
    public String indent(){
        return delegate.indent();
    }
    @Override
    public void increaseIndent(){
        delegate.increaseIndent();
    }
    @Override
    public void decreaseIndent(){
        delegate.decreaseIndent();
    }
    @Override
    public void reset(){
        delegate.reset();
    }
    @Override
    public int getColumn(){
        return delegate.getColumn();
    }
    @Override
    public void setColumn(int col){
        delegate.setColumn(col);
    }
    @Override
    public int getLineNumber(){
        return delegate.getLineNumber();
    }
    @Override
    public void setLineNumber(int n){
        delegate.setLineNumber(n);
    }
    @Override
    public ArrayList getLines(){
        return delegate.getLines();
    }
    @Override
    public void append(StringBuilder builder, String indent){
        builder.append(indent);
    }

}
