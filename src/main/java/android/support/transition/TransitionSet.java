package android.support.transition;

import android.animation.TimeInterpolator;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public class TransitionSet extends u {

    // Number of child transitions that have not ended yet
    private int nI;
    private boolean mPlayTogether;
    private ArrayList<u> mTransitions;
    private boolean mStarted;

    static class a extends v {
        TransitionSet nL;

        a(TransitionSet transitionset) {
            nL = transitionset;
        }

        public void e(u transition) {
            if (!nL.mStarted) {
                nL.start();
                nL.mStarted = true;
            }
        }

        public void a(u transition) {
            TransitionSet transitionset = nL;
            transitionset.nI = transitionset.nI - 1;
            if (nL.nI == 0) {
                nL.mStarted = false;
                nL.end();
            }
            transition.b(this);
        }
    }


    public TransitionSet()
    {
        mTransitions = new ArrayList();
        mPlayTogether = true;
        mStarted = false;
    }

    public u D(View view)
    {
        return H(view);
    }

    public u E(View view)
    {
        return I(view);
    }

    public u a(long l1)
    {
        return c(l1);
    }

    public u a(TimeInterpolator timeinterpolator)
    {
        return b(timeinterpolator);
    }

    public u a(u.c c1)
    {
        return c(c1);
    }

    public u b(long l1)
    {
        return d(l1);
    }

    public u b(u.c c1)
    {
        return d(c1);
    }

    public u bH()
    {
        TransitionSet transitionset = (TransitionSet)super.bH();
        transitionset.mTransitions = new ArrayList();
        int i = mTransitions.size();
        for (int j = 0; j < i; j++)
        {
            transitionset.addTransition(mTransitions.get(j).bH());
        }

        return transitionset;
    }

    public Object clone()
    {
        return bH();
    }

    public TransitionSet setOrdering(int i)
    {
        switch (i)
        {
        default:
            throw new AndroidRuntimeException((new StringBuilder()).append("Invalid parameter for TransitionSet ordering: ").append(i).toString());

        case 0:
            mPlayTogether = true;
            break;

        case 1:
            mPlayTogether = false;
            break;
        }
        return this;
    }

    public TransitionSet addTransition(u transition)
    {
        mTransitions.add(transition);
        transition.ng = this;
        if (mQ >= 0L)
        {
            transition.a(mQ);
        }
        return this;
    }

    public int getTransitionCount()
    {
        return mTransitions.size();
    }

    public u getTransitionAt(int i)
    {
        if (i < 0 || i >= mTransitions.size())
        {
            return null;
        } else
        {
            return mTransitions.get(i);
        }
    }

    public TransitionSet c(long l1)
    {
        super.a(l1);
        if (mQ >= 0L)
        {
            int i = mTransitions.size();
            for (int j = 0; j < i; j++)
            {
                mTransitions.get(j).a(l1);
            }

        }
        return this;
    }

    public TransitionSet d(long l1)
    {
        return (TransitionSet)super.b(l1);
    }

    public TransitionSet b(TimeInterpolator timeinterpolator)
    {
        return (TransitionSet)super.a(timeinterpolator);
    }

    public TransitionSet H(View view)
    {
        for (int i = 0; i < mTransitions.size(); i++)
        {
            mTransitions.get(i).D(view);
        }

        return (TransitionSet)super.D(view);
    }

    public TransitionSet c(u.c c1)
    {
        return (TransitionSet)super.a(c1);
    }

    public TransitionSet I(View view)
    {
        for (int i = 0; i < mTransitions.size(); i++)
        {
            mTransitions.get(i).E(view);
        }

        return (TransitionSet)super.E(view);
    }

    public TransitionSet d(u.c c1)
    {
        return (TransitionSet)super.b(c1);
    }

    private void bL()
    {
        a a1 = new a(this);
        for (Iterator iterator = mTransitions.iterator(); iterator.hasNext(); ((u)iterator.next()).a(a1)) { }
        nI = mTransitions.size();
    }

    protected void a(ViewGroup viewgroup, ab ab1, ab ab2, ArrayList<aa> arraylist, ArrayList<aa> arraylist1)
    {
        long l1 = getStartDelay();
        int i = mTransitions.size();
        for (int j = 0; j < i; j++)
        {
            u u2 = mTransitions.get(j);
            if (l1 > 0L && (mPlayTogether || j == 0))
            {
                long l2 = u2.getStartDelay();
                if (l2 > 0L)
                {
                    u2.b(l2 + l1);
                } else
                {
                    u2.b(l1);
                }
            }
            u2.a(viewgroup, ab1, ab2, arraylist, arraylist1);
        }

    }

    protected void bF()
    {
        if (mTransitions.isEmpty())
        {
            start();
            end();
            return;
        }
        bL();
        if (!mPlayTogether)
        {
            for (int i = 1; i < mTransitions.size(); i++)
            {
                final u nextTransition = mTransitions.get(i);
                u u2 = mTransitions.get(i - 1);
                u2.a(new v() {

                    public void a(u transition)
                    {
                        nextTransition.bF();
                        transition.b(this);
                    }

                });
            }

            u u1 = mTransitions.get(0);
            if (u1 != null)
            {
                u1.bF();
                return;
            }
        } else
        {
            Iterator iterator = mTransitions.iterator();
            while (iterator.hasNext()) 
            {
                ((u)iterator.next()).bF();
            }
        }
    }

    public void a(aa aa1)
    {
        if (C(aa1.view))
        {
            Iterator iterator = mTransitions.iterator();
            while (iterator.hasNext())
            {
                u u1 = (u)iterator.next();
                if (u1.C(aa1.view))
                {
                    u1.a(aa1);
                    aa1.nM.add(u1);
                }
            }
        }
    }

    public void b(aa aa1)
    {
        if (C(aa1.view))
        {
            Iterator iterator = mTransitions.iterator();
            while (iterator.hasNext())
            {
                u u1 = (u)iterator.next();
                if (u1.C(aa1.view))
                {
                    u1.b(aa1);
                    aa1.nM.add(u1);
                }
            }
        }
    }

    void d(aa aa1)
    {
        super.d(aa1);
        int i = mTransitions.size();
        for (int j = 0; j < i; j++)
        {
            mTransitions.get(j).d(aa1);
        }

    }

    public void F(View view)
    {
        super.F(view);
        int i = mTransitions.size();
        for (int j = 0; j < i; j++)
        {
            mTransitions.get(j).F(view);
        }

    }

    public void G(View view)
    {
        super.G(view);
        int i = mTransitions.size();
        for (int j = 0; j < i; j++)
        {
            mTransitions.get(j).G(view);
        }

    }

    public void a(u.b b1)
    {
        super.a(b1);
        int i = mTransitions.size();
        for (int j = 0; j < i; j++)
        {
            mTransitions.get(j).a(b1);
        }

    }

    String toString(String s)
    {
        String s1 = super.toString(s);
        for (int i = 0; i < mTransitions.size(); i++)
        {
            s1 = (new StringBuilder()).append(s1).append("\n").append(mTransitions.get(i).toString((new StringBuilder()).append(s).append("  ").toString())).toString();
        }

        return s1;
    }

}
