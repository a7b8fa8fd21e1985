/*
 * Refreshes ranking data from the server through Executor.execSync, so each result is handled
 * before the method returns. The handlers replace the local Sugar records, and the ranking and
 * ranking-account handlers set each record's local id to the server's pk so repeated refreshes
 * overwrite rows instead of adding them. Errors are ignored: local data stays as it was, and the
 * query methods return an empty list or null. Without a login, nothing is requested.
 */
package app.api.sync;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

import app.events.EventDispatcher;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.Badge;
import media.talkative.mobify.models.BadgeType;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.Reward;

import retrofit2.Call;

/**
 * Lazily created singleton with no state beyond the instance.
 */
public class RankingManager {
    private static RankingManager instance;

    private RankingManager() {

    }

    public static synchronized RankingManager getInstance() {
        if (instance == null)
            instance = new RankingManager();

        return instance;
    }

    /**
     * Fetches one ranking by id and replaces its stored rewards. A null rankingId is sent as the
     * text "null", because String.valueOf(Object) returns that for null.
     */
    public void refreshRanking(Long rankingId) {

        Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {
            Call<Ranking> call = MobifyApplication.getInstance().getCenturionInterface().getRanking(login.getToken(), String.valueOf(rankingId));
            new Executor<Ranking>().execSync(call, new APICallbackImpl<Ranking>() {
                @Override
                public void onSuccess(Ranking obj) {
                    // Deleting the ranking's rewards before saving the new list keeps rewards that
                    // the server has dropped from lingering locally.
                    SugarRecord.deleteAll(Reward.class, "m_ranking = ?", String.valueOf(obj.getPk()));
                    SugarRecord.saveInTx(obj.getRewards());

                    // Setting the id to the server pk makes save() update the same row on every
                    // refresh.
                    obj.setId(obj.getPk());
                    obj.save();
                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }

    /**
     * Picks the stored rankings by their m_status column and refreshes them one request at a time.
     * It notifies once at the end, even when some or all of the refreshes failed.
     */
    public void refreshRankingsByStatus(RankingFilter filter) {

        List<Ranking> rankings = null;

        switch (filter) {
            case ALL:
                rankings = SugarRecord.listAll(Ranking.class);
                break;

            case OPENED:
                rankings = SugarRecord.find(Ranking.class, "m_status = ?", "opened");
                break;

            case CLOSED:
                rankings = SugarRecord.find(Ranking.class, "m_status = ?", "closed");
                break;
        }

        if (rankings != null) {
            for (Ranking ranking : rankings) {
                refreshRanking(ranking.getPk());
            }
            EventDispatcher.getInstance().notifyRankingChanged();
        }
    }

    /**
     * Rebuilds the local ranking tables from the server list. On error the tables are left
     * untouched.
     */
    public void refreshRankingAccounts() {

        Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {
            Call<List<RankingAccount>> call = MobifyApplication.getInstance().getCenturionInterface().getRankingAccounts(login.getToken(), null);
            new Executor<List<RankingAccount>>().execSync(call, new APICallbackImpl<List<RankingAccount>>() {
                @Override
                public void onSuccess(List<RankingAccount> list) {

                    // All five tables are cleared before the loop, so an empty server list leaves
                    // them empty. Stored rewards are not cleared here.
                    SugarRecord.deleteAll(RankingAccount.class);
                    SugarRecord.deleteAll(Ranking.class);
                    SugarRecord.deleteAll(BadgeType.class);
                    SugarRecord.deleteAll(Badge.class);
                    SugarRecord.deleteAll(OtherRankingAccount.class);

                    for (RankingAccount rankingAccount : list) {

                        // Entries without a ranking are skipped entirely, including their reward,
                        // badges and other accounts.
                        if (rankingAccount.getRanking() != null) {

                            // The reward is saved before the ranking account that refers to it.
                            if (rankingAccount.getReward()!= null) {
                                rankingAccount.getReward().save();
                            }

                            rankingAccount.getRanking().setId(rankingAccount.getRanking().getPk());
                            rankingAccount.getRanking().save();

                            rankingAccount.setId(rankingAccount.getPk());
                            rankingAccount.save();

                            if (rankingAccount.getBadges() != null) {

                                for (Badge badge : rankingAccount.getBadges()) {

                                    // The badge type is saved before the badge that refers to it.
                                    // Badges keep whatever ids save() assigns rather than a server
                                    // pk.
                                    if (badge.getBadgeType() != null) {
                                        badge.getBadgeType().save();
                                    }

                                    badge.save();
                                }
                            }

                            if (rankingAccount.getAccounts() != null) {

                                for (OtherRankingAccount otherAccount : rankingAccount.getAccounts()) {
                                    otherAccount.setId(otherAccount.getPk());
                                    otherAccount.save();
                                }
                            }
                        }

                    }

                    EventDispatcher.getInstance().notifyRankingChanged();

                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }

    /**
     * Returns the other accounts for a ranking account. A missing login or a failed request also
     * yields an empty list, which callers cannot tell apart from an empty server result.
     */
    public List<OtherRankingAccount> getOtherAccounts(long rankingAccountId) {

        final List<OtherRankingAccount> accounts = new ArrayList<>();

        Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {
            Call<List<OtherRankingAccount>> call = MobifyApplication.getInstance().getCenturionInterface().getOtherRankingAccounts(login.getToken(), String.valueOf(rankingAccountId));
            new Executor<List<OtherRankingAccount>>().execSync(call, new APICallbackImpl<List<OtherRankingAccount>>() {
                @Override
                public void onSuccess(List<OtherRankingAccount> list) {
                    accounts.addAll(list);
                }

                @Override
                public void onError(String message) {

                }
            });
        }

        return accounts;
    }

    public Paginator<OtherRankingAccount> getOtherAccountsPage(long rankingId, int pageNumber) {

        // The one-element array lets the anonymous callback hand back its result, because captured
        // locals must be effectively final. The method returns null when there is no login or the
        // request fails.
        final Paginator<OtherRankingAccount>[] pages = new Paginator[]{null};

        Login login = MobifyApplication.getInstance().getLogin();

        if (login != null) {
            Call<Paginator<OtherRankingAccount>> call = MobifyApplication.getInstance().getCenturionInterface().getOtherRankingAccountsPage(login.getToken(), String.valueOf(rankingId), pageNumber);
            new Executor<Paginator<OtherRankingAccount>>().execSync(call, new APICallbackImpl<Paginator<OtherRankingAccount>>() {
                @Override
                public void onSuccess(Paginator<OtherRankingAccount> paginator) {
                    pages[0] = paginator;
                }

                @Override
                public void onError(String message) {

                }
            });
        }

        return pages[0];
    }

    /**
     * OPENED and CLOSED match the stored m_status values "opened" and "closed"; ALL applies no
     * filter.
     */
    public enum RankingFilter {
        ALL,
        OPENED,
        CLOSED
    }
}
