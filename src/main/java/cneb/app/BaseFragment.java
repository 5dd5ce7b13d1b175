package cneb.app;

import android.support.v4.app.Fragment;

/**
 * 基类fragment，各频道页、科普页等 fragment 都继承它
 */
public class BaseFragment extends Fragment
{
}
