/*
 * A tree node for one session that can be attached under a Branch and detached again. attach
 * copies the branch's value, makes the branch its tree parent, collapses and deselects the node,
 * registers it in the branch's session table under its id, and adds it as a child of the branch.
 * The open, copy, suspend and write methods do nothing here.
 */
package BraraNex;

public class SessionNode
  extends TreeNode
{
  protected boolean active = false;
  
  protected boolean attached = false;
  protected int level = 0;
  protected String label = "";
  protected int position = 0;
  protected Branch parent = null;
  protected Object value = null;
  protected StatusInfo info = null;
  
  public SessionNode(String pSessionId)
  {
    super(null, "session", pSessionId);
  }
  
  public SessionNode(NodeContainer pParent, String pId, String pValue)
  {
    super(pParent, pId, pValue);
  }
  
  public void setActive(boolean pActive)
  {
    active = pActive;
  }
  
  public boolean isActive()
  {
    return active;
  }
  
  public boolean isAttached()
  {
    return attached;
  }
  
  public int getPosition()
  {
    return position;
  }
  
  public void setStatus(int pStatusCode, String pStatusMessage)
  {
    info = new StatusInfo(pStatusCode, pStatusMessage);
  }
  
  public void attach(Branch pBranch)
  {
    attached = true;
    
    parent = pBranch;
    value = parent.value;
    
    setParent(pBranch);
    
    setExpanded(false);
    setSelected(false);
    
    // The key is the id as a string, the same form detach uses when it removes the node.
    SessionRegistry.register(pBranch.getSessionTable(), "" + getId(), this);
    // A DetachedSession is registered in the table but not added to the branch's children.
    if (!(this instanceof DetachedSession))
    {
      pBranch.addChild(this, null);
    }
  }
  
  /**
   * Resets all per-session fields to their initial values, takes the node out of its branch's
   * session table and children, and clears the tree parent.
   */
  public void detach()
  {
    if (parent != null)
    {
      parent.getSessionTable().remove("" + getId(), this);
      parent.children.remove(this);
    }
    attached = false;
    active = false;
    level = 0;
    position = 0;
    parent = null;
    value = null;
    info = null;
    
    setParent(null);
  }
  
  public void open() {}
  
  public void copyFrom(SessionNode pNode) {}
  
  public void suspend() {}
  
  public void resume() {}
  
  public void writeHeader(OutputFormat pFormat) {}
  
  public void writeFile(String pFile, OutputFormat pFormat, boolean[] pFail) {}
  
  public void writeFooter(OutputFormat pFormat) {}
}
