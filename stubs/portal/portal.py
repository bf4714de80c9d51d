#!/usr/bin/env python3
# Stands in for the news portal's server (every m.ashx and mobile/ call the app makes, on all of
# its .example host names) and for Twitter's API (host twitter.example: the OAuth 1.0a sign-in,
# statuses/update, user_timeline and destroy). It serves the hand-written data in data.json next
# to this file and computes each answer from the request; every image URL it hands out is on
# itself and answers with a solid PNG made here.
#
#   python3 portal.py            serve on 127.0.0.1:80 in the foreground, log to stderr
#   python3 portal.py --ensure   exit at once when something answers on 127.0.0.1:80; else start
#                                this server in the background (log in /tmp/portal.log) and
#                                return as soon as it accepts connections
#
# Standard library only.

import json
import math
import os
import re
import secrets
import socket
import struct
import sys
import threading
import time
import traceback
import zlib
from datetime import datetime, timedelta, timezone
from functools import lru_cache
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlencode, urlsplit

HOST, PORT = '127.0.0.1', 80
LOG_FILE = '/tmp/portal.log'
BASE = 'http://portal.example'
TWITTER_HOST = 'twitter.example'
TR = timezone(timedelta(hours=3))
# A home row shows 5 items and pages to 10, 15, then 18 ("more" in MainActivity).
HOME_ROW = 18
MOST_READ = 10
MONTHS = ['Ocak', 'Şubat', 'Mart', 'Nisan', 'Mayıs', 'Haziran', 'Temmuz', 'Ağustos', 'Eylül',
          'Ekim', 'Kasım', 'Aralık']

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'),
          encoding='utf-8') as f:
    DATA = json.load(f)

NEWS = {n['Id']: n for n in DATA['news']}
AUTHORS = {a['Id']: a for a in DATA['authors']}
ARTICLES = {r['Id']: dict(r, AuthorId=a['Id']) for a in DATA['authors'] for r in a['Articles']}
GALLERIES = {g['Id']: g for g in DATA['photoGalleries']}
VIDEOS = {v['Id']: v for v in DATA['videoGalleries']}
CITIES = DATA['cities']

# state kept while the server runs
lock = threading.Lock()
comments = {}                      # ('news'|'article', id) -> [{Text, RecordDate}], oldest first
for c in DATA['comments']:
    comments.setdefault((c['Kind'], c['Id']), []).append({'Text': c['Text'], 'RecordDate': c['Date']})
reads = {n['Id']: n['Reads'] for n in DATA['news']}
ad_clicks = {}
rate_calls = [0]
request_tokens = {}                # request token -> oauth_callback
tweets = {}                        # text -> status JSON


def log(msg):
    sys.stderr.write('%s %s\n' % (datetime.now(TR).strftime('%Y-%m-%d %H:%M:%S'), msg))
    sys.stderr.flush()


# ---- helpers ------------------------------------------------------------------------------

def to_int(v):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return None


def newest(items):
    return sorted(items, key=lambda x: x['Date'], reverse=True)


def limit(items, q):
    n = to_int(q.get('count'))
    return items[:n] if n is not None and n >= 0 else items


def pubdate(d):
    return d + '.000+03:00'


def img(tag, colour, w, h):
    return '%s/img/%s-%s-%dx%d.png' % (BASE, tag, colour.lstrip('#').lower(), w, h)


def fold(name):
    # compares city names regardless of case and Turkish letters
    return str(name).strip().translate(str.maketrans('İIıiŞşĞğÜüÖöÇç', 'IIIISSGGUUOOCC')).upper()


def city_id(q):
    cid = to_int(q.get('cityid'))
    if cid is not None and 1 <= cid <= len(CITIES):
        return cid
    name = fold(q.get('cityname', ''))
    for i, c in enumerate(CITIES):
        if fold(c) == name:
            return i + 1
    return None


def not_found(what):
    # one key that no parser reads: the parsers of single records get their error path
    return {'Message': what + ' bulunamadı.'}


# ---- weather, prayer times, rates -----------------------------------------------------------

def forecast(cid):
    rows = DATA['weather'].get(CITIES[cid - 1])
    if rows is None:
        # a steady base per city, a small swing per day; snow only when cold
        base = 1 + (cid * 7) % 14
        rows = []
        for day in range(5):
            mx = base + (0, 1, -1, -2, 2)[day]
            icons = (19, 22, 7, 6) if mx <= 4 else (1, 3, 4, 6, 7, 12, 18)
            i = icons[(cid + day * 3) % len(icons)]
            rows.append([mx, mx - 5 - (cid + day) % 4, i, DATA['weatherWords'][str(i)]])
    return [{'MX': r[0], 'MN': r[1], 'I': r[2], 'S': r[3]} for r in rows]


def shift(hm, minutes):
    h, m = hm.split(':')
    t = (int(h) * 60 + int(m) + minutes) % (24 * 60)
    return '%02d:%02d' % (t // 60, t % 60)


def praytimes(cid):
    times = DATA['prayer'].get(CITIES[cid - 1])
    if times is None:
        d = (cid * 17) % 51 - 25
        times = {k: shift(v, d) for k, v in DATA['prayer']['ANKARA'].items()}
    today = datetime.now(TR)
    out = {k: times[k] for k in ('Imsak', 'Gunes', 'Ogle', 'Ikindi', 'Aksam', 'Yatsi')}
    out['MiladiTarih'] = '%d %s %d' % (today.day, MONTHS[today.month - 1], today.year)
    return out


def rates():
    with lock:
        rate_calls[0] += 1
        n = rate_calls[0]
    out = {}
    for k, (key, base) in enumerate(DATA['rates'].items()):
        v = base * (1 + 0.004 * math.sin(n * 0.9 + k * 1.7))
        out[key] = round(v, 2 if base > 1000 else 4)
    return out


# ---- news, headlines, authors -----------------------------------------------------------------

def news_image(n, w=600, h=400):
    return img('haber%d' % n['Id'], n['Color'], w, h)


def news_title(n):
    return {'NewsId': n['Id'], 'Title': n['Title'], 'ImageUrl_200_133': news_image(n, 200, 133)}


def author_image(a):
    return img('yazar%d' % a['Id'], a['Color'], 120, 120)


def cmd_getcategories(q, body):
    return {'Items': [{'Id': c['Id'], 'Name': c['Name'], 'Url': '/' + c['Slug'], 'Color': c['Color']}
                      for c in DATA['categories']]}


def cmd_getheadlines(q, body):
    items = []
    for w, h in enumerate(DATA['headlines'], 1):
        n = NEWS[h['NewsId']]
        items.append({'NewsId': n['Id'], 'restRef': n['Id'], 'Title': n['Title'],
                      'ShortTitle': h['ShortTitle'], 'SpotTitle': n['Spot'],
                      'PublishDate': pubdate(n['Date']), 'GallaryId': 0, 'VideoId': 0,
                      'RedirectLink': '', 'CategoryId': n['CategoryId'],
                      'SortingDate': pubdate(n['Date']), 'Weight': w, 'ItemType': 1,
                      'HeadlineImageUrl': news_image(n, 640, 400), 'IsAdd': False, 'AddId': 0,
                      'ClickUrl': ''})
    return {'Items': limit(items, q)}


def home_row(cid):
    # the category's own news first; a category with fewer than a full row is topped up with
    # the latest news of the others
    own = newest([n for n in DATA['news'] if n['CategoryId'] == cid])
    if not own:
        return []
    rest = newest([n for n in DATA['news'] if n['CategoryId'] != cid])
    return [news_title(n) for n in (own + rest)[:HOME_ROW]]


def cmd_gethomepage(q, body):
    cid = city_id(q) or 1
    wanted = [to_int(x) for x in q.get('categories', '').split(',') if x.strip()]
    if not wanted:
        wanted = [c['Id'] for c in DATA['categories']]
    return {'Currencies': rates(), 'NamazVakitleri': praytimes(cid), 'WeatherData': forecast(cid),
            'Categories': [{'CategoryId': c, 'Items': home_row(c)} for c in wanted if c is not None]}


def cmd_getweatherforecast(q, body):
    cid = city_id(q)
    return forecast(cid) if cid else []


def cmd_getpraytimes(q, body):
    cid = city_id(q)
    return praytimes(cid) if cid else not_found('Şehir')


def cmd_getexchangerates(q, body):
    return rates()


def cmd_getnewsdetail(q, body):
    n = NEWS.get(to_int(q.get('newsid')))
    if n is None:
        return not_found('Haber')
    with lock:
        reads[n['Id']] += 1
    return {'Id': n['Id'], 'Title': n['Title'], 'Spot': n['Spot'], 'Body': n['Body'],
            'ImageUrl': news_image(n), 'AuthorId': 0, 'WebUrl': '%s/haber/%d' % (BASE, n['Id']),
            'PublishDate': pubdate(n['Date'])}


def cmd_getarticle(q, body):
    r = ARTICLES.get(to_int(q.get('articleid')))
    if r is None:
        return not_found('Makale')
    a = AUTHORS[r['AuthorId']]
    return {'Id': r['Id'], 'Title': r['Title'], 'Spot': r['Spot'], 'Body': r['Body'],
            'ImageUrl': author_image(a), 'AuthorImageUrl': author_image(a), 'AuthorId': a['Id'],
            'WebUrl': '%s/makale/%d' % (BASE, r['Id']), 'PublishDate': pubdate(r['Date'])}


def cmd_getcategorynewstitles(q, body):
    cid = to_int(q.get('categoryid'))
    return {'Items': limit([news_title(n) for n in newest(DATA['news']) if n['CategoryId'] == cid], q)}


def cmd_getmostread(q, body):
    with lock:
        order = sorted(DATA['news'], key=lambda n: (-reads[n['Id']], n['Id']))
    n = to_int(q.get('count'))
    return [{'NewsId': x['Id'], 'Title': x['Title'], 'Summary': x['Spot'],
             'BinaryPath': news_image(x)} for x in order[:n if n is not None else MOST_READ]]


def cmd_getauthors(q, body):
    out = []
    for a in DATA['authors']:
        last = newest(a['Articles'])[0]
        out.append({'AuthorId': a['Id'], 'AuthorName': a['Name'], 'LastArticleId': last['Id'],
                    'LastArticleTitle': last['Title'], 'AuthorImageUrl': author_image(a)})
    return out


def cmd_getarticlelistofauthor(q, body):
    a = AUTHORS.get(to_int(q.get('authorid')))
    if a is None:
        return {'Items': []}
    return {'Items': limit([{'AuthorId': a['Id'], 'Id': r['Id'], 'Title': r['Title'],
                             'AuthorImageUrl': author_image(a)} for r in newest(a['Articles'])], q)}


# ---- comments and ads ---------------------------------------------------------------------------

def add_comment(kind, q, body):
    item_id = q.get('newsid' if kind == 'news' else 'articleid')
    text = q.get('comment', '')
    if kind == 'news' and isinstance(body, dict):
        # CommentsDAC.sendComment posts {"newsId", "body"}: the body wins over the query
        if 'newsId' in body:
            item_id = body['newsId']
        if 'body' in body:
            text = body['body']
    item_id = to_int(item_id)
    if item_id not in (NEWS if kind == 'news' else ARTICLES):
        return ('text', 'Yorumunuz iletilemedi: %s bulunamadı.' % ('haber' if kind == 'news' else 'makale'))
    text = '' if text is None else str(text).strip()
    if not text:
        return ('text', 'Yorumunuz iletilemedi: yorum boş.')
    with lock:
        comments.setdefault((kind, item_id), []).append(
            {'Text': text, 'RecordDate': datetime.now(TR).strftime('%Y-%m-%dT%H:%M:%S')})
        total = len(comments[(kind, item_id)])
    log('comment stored for %s %d (%d in all): %s' % (kind, item_id, total, text))
    return ('text', 'Yorumunuz alındı. Teşekkür ederiz.')


def get_comments(kind, item_id):
    with lock:
        items = list(comments.get((kind, to_int(item_id)), []))
    return {'Items': sorted(items, key=lambda c: c['RecordDate'], reverse=True)}


def cmd_getadd(q, body):
    a = DATA['ads'].get(str(q.get('location', '')).strip())
    if a is None:
        return {}
    return {'AddId': a['AddId'], 'ImageUrl': img('reklam%d' % a['AddId'], a['Color'], a['Width'], a['Height']),
            'ClickUrl': '%s/reklam/%d' % (BASE, a['AddId'])}


def cmd_addclick(q, body):
    add_id = to_int(q.get('addid'))
    if add_id in [a['AddId'] for a in DATA['ads'].values()]:
        with lock:
            ad_clicks[add_id] = ad_clicks.get(add_id, 0) + 1
            n = ad_clicks[add_id]
        log('ad %d clicked (%d clicks)' % (add_id, n))
    return {}


def cmd_getaddclicks(q, body):
    # reads the clicks counted for one ad since the server started (a check for tests)
    add_id = to_int(q.get('addid'))
    with lock:
        return {'AddId': add_id, 'Clicks': ad_clicks.get(add_id, 0)}


# ---- photo and video galleries ---------------------------------------------------------------

def photo_url(g, i, w=800, h=600):
    return img('foto%d_%d' % (g['Id'], i + 1), g['Photos'][i][1], w, h)


def galleries(q):
    items = newest(DATA['photoGalleries'])
    if 'categoryid' in q:
        cid = to_int(q['categoryid'])
        items = [g for g in items if g['CategoryId'] == cid]
    return limit(items, q)


def gallery_short(g):
    return {'Id': g['Id'], 'Title': g['Title'], 'ImageUrl': photo_url(g, 0, 400, 300)}


def mobile_photogallerytitles(q, body):
    if 'categoryid' in q:
        return {'Items': [gallery_short(g) for g in galleries(q)]}
    return {'Items': [{'Id': g['Id'], 'MainItemId': g['Id'] * 100 + 1, 'Title': g['Title'],
                       'Spot': g['Spot'], 'PhotoUrl': photo_url(g, 0),
                       'PhotoMiniUrl': photo_url(g, 0, 200, 150)} for g in galleries(q)]}


def cmd_getphotogalleries(q, body):
    return {'Items': [gallery_short(g) for g in galleries(q)]}


def cmd_getphotogallerydetail(q, body):
    g = GALLERIES.get(to_int(q.get('galleryid')))
    if g is None:
        return {'Items': []}
    return {'Items': [{'Url': photo_url(g, i), 'Text': p[0]} for i, p in enumerate(g['Photos'])]}


def video_url(v):
    return '%s/video/%d' % (BASE, v['Id'])


def video_item(v, images):
    d = {'Id': v['Id'], 'VideoThumbnailId': v['Id'] * 10 + 1, 'IsEmbed': v['Embed'],
         'EmbedCode': ('<iframe src="%s?embed=1" width="320" height="180" frameborder="0" '
                       'allowfullscreen></iframe>' % video_url(v)) if v['Embed'] else '',
         'Title': v['Title'], 'Spot': v['Spot']}
    for key, (w, h) in images:
        d[key] = img('video%d' % v['Id'], v['Color'], w, h)
    d['VideoUrl'] = video_url(v)
    return d


def videos(q):
    items = newest(DATA['videoGalleries'])
    if 'categoryid' in q:
        cid = to_int(q['categoryid'])
        items = [v for v in items if v['CategoryId'] == cid]
    return limit(items, q)


def mobile_videogallerytitles(q, body):
    if 'categoryid' in q:
        return cmd_getvideogalleries(q, body)
    return {'Items': [video_item(v, [('PhotoUrl', (640, 360)), ('PhotoMiniUrl', (200, 113))])
                      for v in videos(q)]}


def cmd_getvideogalleries(q, body):
    return {'Items': [video_item(v, [('ImageUrl', (400, 225))]) for v in videos(q)]}


def cmd_getvideogallerydetail(q, body):
    v = VIDEOS.get(to_int(q.get('galleryid')))
    if v is None:
        return {'Items': []}
    return {'Items': [{'Id': v['Id'], 'Title': v['Title'], 'Text': v['Text'], 'Url': video_url(v)}]}


def mobile_getcategories(q, body):
    kind = to_int(q.get('categorytype'))
    cats = {1: (DATA['categories'], '/'), 2: (DATA['photoCategories'], '/foto/'),
            3: (DATA['videoCategories'], '/video/')}.get(kind)
    if cats is None:
        return {'Items': []}
    return {'Items': [{'Id': c['Id'], 'Name': c['Name'], 'Url': cats[1] + c['Slug']} for c in cats[0]]}


COMMANDS = {
    'getcategories': cmd_getcategories,
    'getheadlines': cmd_getheadlines,
    'gethomepage': cmd_gethomepage,
    'getweatherforecast': cmd_getweatherforecast,
    'getpraytimes': cmd_getpraytimes,
    'getexchangerates': cmd_getexchangerates,
    'getnewsdetail': cmd_getnewsdetail,
    'getarticle': cmd_getarticle,
    'getcategorynewstitles': cmd_getcategorynewstitles,
    'getmostread': cmd_getmostread,
    'getauthors': cmd_getauthors,
    'getarticlelistofauthor': cmd_getarticlelistofauthor,
    'addcomment': lambda q, b: add_comment('news', q, b),
    'addarticlecomment': lambda q, b: add_comment('article', q, b),
    'getcomments': lambda q, b: get_comments('news', q.get('newsid')),
    'getarticlecomments': lambda q, b: get_comments('article', q.get('articleid')),
    'getadd': cmd_getadd,
    'addclick': cmd_addclick,
    'getaddclicks': cmd_getaddclicks,
    'getphotogalleries': cmd_getphotogalleries,
    'getphotogallerydetail': cmd_getphotogallerydetail,
    'getvideogalleries': cmd_getvideogalleries,
    'getvideogallerydetail': cmd_getvideogallerydetail,
}

MOBILE = {
    'getphotogallerytitles': mobile_photogallerytitles,
    'getvideogallerytitles': mobile_videogallerytitles,
    'getcategories': mobile_getcategories,
    'getvideogallery': lambda q, b: cmd_getvideogallerydetail(q, b),
}


# ---- web pages the answers link to (WebUrl, ClickUrl, VideoUrl, EmbedCode) -------------------

def page(title, body):
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            '<body><h1>%s</h1>%s</body></html>' % (escape(title), escape(title), body))


def web_page(path, q):
    m = re.match(r'^/(haber|makale|video|reklam)/(\d+)$', path)
    if not m:
        return None
    kind, i = m.group(1), int(m.group(2))
    if kind == 'haber' and i in NEWS:
        n = NEWS[i]
        return page(n['Title'], '<img src="%s"><p><b>%s</b></p>%s' % (news_image(n), escape(n['Spot']), n['Body']))
    if kind == 'makale' and i in ARTICLES:
        r = ARTICLES[i]
        a = AUTHORS[r['AuthorId']]
        return page(r['Title'], '<img src="%s"><p>%s</p>%s' % (author_image(a), escape(a['Name']), r['Body']))
    if kind == 'video' and i in VIDEOS:
        v = VIDEOS[i]
        return page(v['Title'], '<img src="%s">%s' % (img('video%d' % i, v['Color'], 640, 360), v['Text']))
    if kind == 'reklam':
        for a in DATA['ads'].values():
            if a['AddId'] == i:
                return page(a['Title'], '<img src="%s">' % img('reklam%d' % i, a['Color'], a['Width'], a['Height']))
    return None


# ---- solid PNGs ----------------------------------------------------------------------------------

IMG_PATH = re.compile(r'^/img/(?:[\w.]+-)?([0-9a-f]{6})(?:-(\d{1,4})x(\d{1,4}))?\.png$')


@lru_cache(maxsize=256)
def png(colour, w, h):
    rgb = bytes.fromhex(colour)
    raw = (b'\x00' + rgb * w) * h

    def chunk(kind, data):
        return (struct.pack('>I', len(data)) + kind + data
                + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# ---- Twitter ---------------------------------------------------------------------------------------

def twitter_date(t):
    return time.strftime('%a %b %d %H:%M:%S +0000 %Y', time.gmtime(t))


def twitter_user():
    u = DATA['twitterUser']
    created = datetime.strptime(u['Created'], '%Y-%m-%dT%H:%M:%S').replace(tzinfo=TR).timestamp()
    with lock:
        count = len(tweets)
    return {'id': u['Id'], 'id_str': str(u['Id']), 'name': u['Name'], 'screen_name': u['ScreenName'],
            'location': '', 'description': '', 'url': None, 'protected': False,
            'followers_count': 0, 'friends_count': 0, 'listed_count': 0, 'favourites_count': 0,
            'statuses_count': count, 'created_at': twitter_date(created), 'utc_offset': None,
            'time_zone': None, 'geo_enabled': False, 'verified': False, 'lang': None,
            'profile_image_url': img('twitter', '1da1f2', 48, 48),
            'profile_image_url_https': img('twitter', '1da1f2', 48, 48), 'default_profile': True}


def twitter_error(status, code, message):
    return (status, 'json', {'errors': [{'code': code, 'message': message}]})


def twitter(method, path, q, form, headers):
    oauth = {k: unquote(v) for k, v in re.findall(r'(\w+)="([^"]*)"', headers.get('Authorization') or '')}
    if path == '/oauth/request_token':
        token = 'rt' + secrets.token_hex(10)
        with lock:
            request_tokens[token] = oauth.get('oauth_callback') or form.get('oauth_callback') or 'oob'
        return (200, 'form', {'oauth_token': token, 'oauth_token_secret': secrets.token_hex(16),
                         'oauth_callback_confirmed': 'true'})
    if path in ('/oauth/authorize', '/oauth/authenticate'):
        token = q.get('oauth_token', '')
        with lock:
            callback = request_tokens.get(token, 'oob')
        verifier = secrets.token_hex(8)
        u = DATA['twitterUser']
        if callback == 'oob':
            body = '<p>PIN: <b id="pin">%s</b></p>' % verifier
        else:
            link = callback + ('&' if '?' in callback else '?') + urlencode(
                {'oauth_token': token, 'oauth_verifier': verifier})
            body = '<p>@%s olarak oturum açık.</p><p><a id="allow" href="%s">Uygulamaya izin ver</a></p>' % (
                escape(u['ScreenName']), escape(link))
        return (200, 'html', page('Uygulamaya yetki ver', body))
    if path == '/oauth/access_token':
        u = DATA['twitterUser']
        return (200, 'form', {'oauth_token': '%d-%s' % (u['Id'], secrets.token_hex(12)),
                         'oauth_token_secret': secrets.token_hex(16), 'user_id': str(u['Id']),
                         'screen_name': u['ScreenName']})
    if path == '/1.1/statuses/update.json':
        if method != 'POST':
            return twitter_error(405, 86, 'This method requires a POST.')
        text = form.get('status', q.get('status', ''))
        if not text:
            return twitter_error(400, 170, 'Missing required parameter: status.')
        user = twitter_user()
        now = time.time()
        with lock:
            if text in tweets:
                return twitter_error(403, 187, 'Status is a duplicate.')
            sid = ((int(now * 1000) - 1288834974657) << 22) + len(tweets)
            status = {'created_at': twitter_date(now), 'id': sid, 'id_str': str(sid), 'text': text,
                      'truncated': False,
                      'entities': {'hashtags': [], 'symbols': [], 'user_mentions': [], 'urls': []},
                      'source': '<a href="%s" rel="nofollow">Haber</a>' % BASE,
                      'in_reply_to_status_id': None, 'in_reply_to_status_id_str': None,
                      'in_reply_to_user_id': None, 'in_reply_to_user_id_str': None,
                      'in_reply_to_screen_name': None, 'user': user, 'geo': None,
                      'coordinates': None, 'place': None, 'contributors': None,
                      'is_quote_status': False, 'retweet_count': 0, 'favorite_count': 0,
                      'favorited': False, 'retweeted': False, 'lang': 'tr'}
            if form.get('tweet_mode', q.get('tweet_mode')) == 'extended':
                # the extended mode names the text full_text
                status['full_text'] = status.pop('text')
                status['display_text_range'] = [0, len(text)]
            tweets[text] = status
            status['user']['statuses_count'] = len(tweets)
        log('tweet %d stored: %s' % (sid, text))
        return (200, 'json', status)
    if path == '/1.1/statuses/user_timeline.json':
        with lock:
            items = sorted(tweets.values(), key=lambda t: t['id'], reverse=True)
        return (200, 'json', items[:to_int(q.get('count')) or 20])
    m = re.match(r'^/1\.1/statuses/destroy/(\d+)\.json$', path)
    if m:
        if method != 'POST':
            return twitter_error(405, 86, 'This method requires a POST.')
        with lock:
            for text, t in list(tweets.items()):
                if t['id'] == int(m.group(1)):
                    del tweets[text]
                    log('tweet %d destroyed' % t['id'])
                    return (200, 'json', t)
        return twitter_error(404, 144, 'No status found with that ID.')
    return twitter_error(404, 34, 'Sorry, that page does not exist.')


# ---- HTTP --------------------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'PortalStandIn/1.0'

    def do_GET(self):
        self.handle_any()

    do_POST = do_GET
    do_HEAD = do_GET

    def read_body(self):
        if 'chunked' in (self.headers.get('Transfer-Encoding') or '').lower():
            data = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
                if size == 0:
                    while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        n = to_int(self.headers.get('Content-Length')) or 0
        return self.rfile.read(n) if n > 0 else b''

    def handle_any(self):
        self.close_connection = True
        u = urlsplit(self.path)
        raw = self.read_body()
        self.host = (self.headers.get('Host') or '').split(':')[0].strip().lower()
        self.note = raw.decode('utf-8', 'replace') if raw and raw.strip() != b'{}' else ''
        q = {k.lower(): v for k, v in parse_qsl(u.query, keep_blank_values=True)}
        try:
            if self.host == TWITTER_HOST:
                form = dict(parse_qsl(raw.decode('utf-8', 'replace'), keep_blank_values=True))
                self.answer(*twitter(self.command, unquote(u.path), q, form, self.headers))
            else:
                self.portal(unquote(u.path).lower(), q, raw)
        except Exception:
            log(traceback.format_exc())
            self.answer(500, 'text', 'Sunucu hatası')

    def portal(self, path, q, raw):
        body = None
        if raw.strip().startswith(b'{'):
            try:
                body = json.loads(raw.decode('utf-8'))
            except ValueError:
                body = None
        if path == '/m.ashx':
            fn = COMMANDS.get(q.get('cmd', '').lower())
        elif path.startswith('/mobile/'):
            fn = MOBILE.get(path[len('/mobile/'):])
        else:
            fn = None
        if fn is not None:
            result = fn(q, body)
            if isinstance(result, tuple):
                self.answer(200, *result)
            else:
                self.answer(200, 'json', result)
            return
        m = IMG_PATH.match(path)
        if m:
            w = min(max(to_int(m.group(2)) or 400, 1), 2000)
            h = min(max(to_int(m.group(3)) or 300, 1), 2000)
            self.answer(200, 'png', png(m.group(1), w, h))
            return
        html = web_page(path, q)
        if html is not None:
            self.answer(200, 'html', html)
        elif path == '/m.ashx' or path.startswith('/mobile/'):
            self.answer(404, 'json', {'Message': 'Bilinmeyen komut.'})
        else:
            self.answer(404, 'text', 'Bulunamadı')

    TYPES = {'json': 'application/json; charset=utf-8', 'text': 'text/plain; charset=utf-8',
             'html': 'text/html; charset=utf-8', 'form': 'application/x-www-form-urlencoded',
             'png': 'image/png'}

    def answer(self, status, kind, payload):
        if kind == 'json':
            data = json.dumps(payload, ensure_ascii=False).encode('utf-8')
        elif kind == 'form':
            data = urlencode(payload).encode('ascii')
        elif kind == 'png':
            data = payload
        else:
            data = payload.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', self.TYPES[kind])
        self.send_header('Content-Length', str(len(data)))
        self.send_header('Connection', 'close')
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(data)
        log('%s %s %s%s -> %d %s %dB' % (self.client_address[0], self.command, self.host, self.path,
                                         status, kind, len(data))
            + (' body=%s' % self.note[:300] if self.note else ''))

    def log_request(self, code='-', size='-'):
        pass

    def log_message(self, fmt, *args):
        log('%s %s' % (self.client_address[0], fmt % args))


def answering():
    try:
        with socket.create_connection((HOST, PORT), timeout=1):
            return True
    except OSError:
        return False


def serve():
    server = ThreadingHTTPServer((HOST, PORT), Handler)
    server.daemon_threads = True
    log('portal stand-in listening on %s:%d' % (HOST, PORT))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


def ensure():
    if answering():
        return 0
    pid = os.fork()
    if pid == 0:
        os.setsid()
        if os.fork() != 0:
            os._exit(0)
        out = os.open(LOG_FILE, os.O_WRONLY | os.O_CREAT | os.O_APPEND, 0o644)
        null = os.open(os.devnull, os.O_RDONLY)
        os.dup2(null, 0)
        os.dup2(out, 1)
        os.dup2(out, 2)
        os.chdir('/')
        try:
            serve()
        finally:
            os._exit(0)
    os.waitpid(pid, 0)
    for _ in range(100):
        if answering():
            return 0
        time.sleep(0.1)
    sys.stderr.write('portal stand-in did not start; see %s\n' % LOG_FILE)
    return 1


if __name__ == '__main__':
    if '--ensure' in sys.argv[1:]:
        sys.exit(ensure())
    serve()
